/*
 * Runs the network-test dialog from settings tile 0 entirely against local endpoints. System
 * properties point the ping, HTTP, DNS, health, download and upload probes at localhost or at
 * MockWebServer paths, and the xtream_url preference points at the server too. Robolectric's
 * connectivity shadow reports an active Wi-Fi network with internet capability. The test waits
 * until the run completes, then checks each result line and that the server was actually hit.
 */
package com.quanenor.app.presentation.settings

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.ProgressBar
import android.widget.TextView
import com.quanenor.app.R
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkTestDialogTest : SettingsTestSupport() {

    override fun answer(path: String): MockResponse = when {
        // A 200,000-byte body gives the download probe enough data to produce a positive speed.
        path.startsWith("/down") -> MockResponse().setBody("x".repeat(200_000))
        // Empty HEAD replies go to the HTTP probe. Any other path falls back to the base replies,
        // including player_api for the xtream_url check.
        path.startsWith("/head") -> MockResponse()   // a HEAD reply carries no body
        else -> super.answer(path)
    }

    /**
     * The properties are JVM-wide, so they are cleared to keep later tests from inheriting these
     * local hosts.
     */
    @After
    fun clearHosts() {
        listOf("ping.hosts", "http.urls", "dns.host", "health.url", "download.url", "upload.url")
            .forEach { System.clearProperty("network.test.$it") }
    }

    @Test
    fun networkTestMeasuresTheLocalServer() {
        System.setProperty("network.test.ping.hosts", "localhost")
        System.setProperty("network.test.http.urls", server.url("/head").toString())
        System.setProperty("network.test.dns.host", "localhost")
        System.setProperty("network.test.health.url", server.url("/health").toString())
        System.setProperty("network.test.download.url", server.url("/down").toString())
        System.setProperty("network.test.upload.url", server.url("/up").toString())
        prefs.edit().putString("xtream_url", server.url("/xtream/").toString()).commit()
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Attaches the capabilities to the active network so the dialog reports the connection
        // type as Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)

        val v = openTile(0, "network_test")!!
        // Full progress together with a re-enabled run button marks the end of the whole run.
        waitFor { v.findViewById<ProgressBar>(R.id.nt_progress).progress == 100 && v.findViewById<TextView>(R.id.btn_nt_run).isEnabled }
        assertEquals("OK", v.findViewById<TextView>(R.id.nt_connection_status).text)
        assertEquals("Wi-Fi", v.findViewById<TextView>(R.id.nt_connection_type).text)
        assertTrue(v.findViewById<TextView>(R.id.nt_http).text.startsWith("OK ("))
        assertTrue(v.findViewById<TextView>(R.id.nt_xtream).text.startsWith("OK ("))
        assertTrue(v.findViewById<TextView>(R.id.nt_dns).text.startsWith("OK ("))
        assertTrue(v.findViewById<TextView>(R.id.nt_download).text.toString().toDouble() > 0)
        assertTrue(v.findViewById<TextView>(R.id.nt_upload).text.toString().toDouble() > 0)
        // At least four requests mean the probes really reached the local server.
        assertTrue(server.requestCount >= 4)
    }
}
