/*
 * Runs a MockWebServer as a JUnit rule that answers every request with valid set to false and the
 * configured error, and publishes its URL through the license.api.base system property. It records
 * each request path in order so tests can assert the sequence of licence calls, and waitFor lets
 * tests pump the Robolectric main looper until an asynchronous result shows up.
 */
package com.quanenor.app.core.license

import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** A local licence server that refuses every call (valid:false with [error]); license.api.base points at it. */
class LicenceServerRule(private val error: String = "Refused") : ExternalResource() {
    val server = MockWebServer()
    /**
     * Request paths in arrival order; added to under a lock because the dispatcher runs on the
     * server's threads.
     */
    val paths = mutableListOf<String>()

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A request without a path is recorded as an empty string.
                synchronized(paths) { paths.add(request.path ?: "") }
                return MockResponse().setBody("{\"valid\":false,\"error\":\"$error\"}")
            }
        }
        server.start()
        // Points the app at the server's /api prefix, so a call to verify arrives as /api/verify.
        System.setProperty("license.api.base", server.url("/api").toString())
    }

    override fun after() {
        // The property is cleared before shutdown so later code cannot reach the stopped server.
        System.clearProperty("license.api.base")
        server.shutdown()
    }

    /** Runs the main looper until [done] holds (network calls run on Dispatchers.IO). */
    fun waitFor(done: () -> Boolean) {
        // At most 400 rounds of 25 ms sleep, roughly ten seconds plus idling time, before failing.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            // Checked after idling so callbacks posted to the main thread by background work have
            // run first.
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }
}
