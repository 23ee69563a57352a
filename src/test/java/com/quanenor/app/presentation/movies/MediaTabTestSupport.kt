/*
 * A shared base for the movie and series tab tests gives each test a fresh MainActivity wired to a
 * local MockWebServer. start runs in a fixed order: it clears the cached view-model factory and
 * database, starts the server, and points the licence base URL at it before building the activity.
 * It then writes prefs that route Xtream calls to /xtream on the same server and pick ijkplayer
 * for VOD. The dispatcher answers get_series_info with seriesInfo (or never answers when it is
 * null) and every other path with an invalid-licence body. The helpers seed channels, pump the
 * main looper and read the shown fragment and the started stream URL.
 */
package com.quanenor.app.presentation.movies

import androidx.lifecycle.ViewModelProvider
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.MainActivity
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.ChannelEntity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity (licence server and Xtream server on a local MockWebServer); tests open tabs 2 and 3. */
abstract class MediaTabTestSupport {
    lateinit var server: MockWebServer
    lateinit var activity: MainActivity
    lateinit var prefs: SharedPreferences
    /** Body of the Xtream get_series_info answer; null leaves the request unanswered. */
    var seriesInfo: String? = "[]"

    @Before
    fun start() {
        // lifecycle keeps the first test's Application in a static factory; each test has its own
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Cleared so that getInstance builds a database for this test only.
        AppDatabase.INSTANCE = null
        server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path ?: ""
                if (path.startsWith("/xtream/player_api.php") && path.contains("get_series_info")) {
                    // NO_RESPONSE keeps the connection open without replying, which leaves a
                    // series-info request pending for as long as the test needs.
                    return seriesInfo?.let { MockResponse().setBody(it) } ?: MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)
                }
                return MockResponse().setBody("{\"valid\":false}")
            }
        }
        server.start()
        // Set before the activity is built so that the licence calls made during start-up go to
        // this server.
        System.setProperty("license.api.base", server.url("/api").toString())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        prefs = activity.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("xtream_url", server.url("/xtream").toString())
            .putString("xtream_user", "u").putString("xtream_pass", "p").putString("vod_player", "ijkplayer").commit()
    }

    @After
    fun stop() {
        server.shutdown()
        // Cleared through reflection after shutdown, so the next test cannot reach this test's
        // database.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    fun dao() = AppDatabase.getInstance(activity).channelDao()

    fun insert(vararg rows: ChannelEntity) = runBlocking { dao().insertAll(rows.toList()) }

    fun row(id: String, name: String, group: String, type: String) =
        ChannelEntity(id, name, "", group, "http://media/$id.mkv", "", false, 1L, type)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (Room and the view models work on IO threads). */
    fun waitFor(done: () -> Boolean) {
        // Up to 200 rounds of 25 ms (about five seconds) while pumping the looper. After one last
        // idle, check throws with "condition not reached" if the condition still fails.
        repeat(200) { idle(); if (done()) return; Thread.sleep(25) }
        idle()
        check(done()) { "condition not reached" }
    }

    fun shown(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    fun RecyclerView.item(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    fun startedStreamUrl() = shadowOf(activity).nextStartedActivity?.getStringExtra("stream_url")
}
