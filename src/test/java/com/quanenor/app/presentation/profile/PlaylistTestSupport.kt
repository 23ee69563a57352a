/*
 * Holds the shared helpers and fixtures for the profile screen tests. waitUntil pumps the main
 * looper and its clock while the work on IO threads and in Room completes. The database helpers
 * block on the real Room instance so that tests can read rows directly. xtreamServer builds a
 * MockWebServer that answers both Xtream player_api calls and a plain M3U download from the same
 * address. The fixture data is shaped so that each import path yields a known set of channels.
 */
package com.quanenor.app.presentation.profile

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.data.local.database.PlaylistEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper (and its clock) until [cond] holds; IO work and Room run on real threads. */
fun waitUntil(timeoutMs: Long = 15000, cond: () -> Boolean) {
    // The default timeout is 15 s, which leaves room for real network and database work.
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        // Unlike waitFor in the player tests, a timeout here throws IllegalStateException and
        // fails the test.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        // Advancing the looper's clock by 50 ms also runs posted work that has a delay, not just
        // work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
    // One last drain runs any callbacks that were queued by the same step that made the condition
    // true.
    ShadowLooper.idleMainLooper()
}

val appContext: Context get() = RuntimeEnvironment.getApplication()

fun db(): AppDatabase = AppDatabase.getInstance(appContext)

/**
 * Runs on the IO dispatcher, because Room refuses clearAllTables on the main thread.
 */
fun clearDb() = runBlocking(Dispatchers.IO) { db().clearAllTables() }

fun playlists(): List<PlaylistEntity> = runBlocking { db().playlistDao().getAllPlaylists() }

fun channels(): List<ChannelEntity> = runBlocking { db().channelDao().getAllChannels() }

fun prefs() = appContext.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)

/** Lays the grid out so its first card can be clicked, then returns that card. */
fun firstCard(rv: RecyclerView): View {
    // A RecyclerView creates no view holders until it has been measured and laid out, so position
    // 0 would otherwise be null.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1280, 600)
    // This throws when the adapter has no item at position 0.
    return rv.findViewHolderForAdapterPosition(0)!!.itemView
}

/**
 * The group titles and names are written so that the three entries classify as LIVE, MOVIE and
 * SERIES, and the tvg-id gives the first entry the id "news24".
 */
const val M3U_BODY = """#EXTM3U
#EXTINF:-1 tvg-id="news24" tvg-logo="http://logo/n.png" group-title="News",News 24
http://media.test/live/1.ts
#EXTINF:-1 group-title="Movies Action",Night Chase (2019)
http://media.test/movie/2.mp4
#EXTINF:-1 group-title="Series Drama",Harbor Lights S01E01
http://media.test/series/3.mp4
"""

/** An Xtream player_api.php on localhost: user "user" / "pass", lists filtered as the real API would. */
fun xtreamServer(): MockWebServer = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val url = request.requestUrl!!
            // The M3U file is served before the credential check, so it downloads without a login.
            if (url.encodedPath == "/list.m3u") return MockResponse().setBody(M3U_BODY)
            // Any request with the wrong credentials gets an object instead of an array, whatever
            // its action is.
            if (url.queryParameter("username") != "user" || url.queryParameter("password") != "pass") {
                return MockResponse().setBody("""{"user_info":{"auth":0}}""")
            }
            val body = when (url.queryParameter("action")) {
                // A request with no action is the login, which reports auth 1 and m3u8 as the only
                // allowed output.
                null -> """{"user_info":{"auth":1,"allowed_output_formats":["m3u8"]},"server_info":{"url":"localhost"}}"""
                "get_live_categories" -> """[{"category_id":"1","category_name":"News"}]"""
                "get_live_streams" -> """[{"stream_id":101,"name":"News 24","stream_icon":"","category_id":"1","epg_channel_id":"news24"},
                    {"stream_id":102,"name":"Sport HD","stream_icon":"","category_id":"9","epg_channel_id":""}]"""
                "get_vod_categories" -> """[{"category_id":"10","category_name":"Action"}]"""
                "get_vod_streams" -> """[{"stream_id":201,"name":"Night Chase","category_id":"10","container_extension":"mkv"}]"""
                "get_series_categories" -> """[{"category_id":"20","category_name":"Drama"}]"""
                "get_series" -> """[{"series_id":301,"name":"Harbor Lights","category_id":"20","cover":""}]"""
                else -> "[]"
            }
            return MockResponse().setBody(body)
        }
    }
}
