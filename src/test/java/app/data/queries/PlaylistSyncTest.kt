/*
 * Drives HomeFragment's start-up playlist sync under Robolectric and checks what ends up in the
 * channel table and the status title. Each test inserts a playlist row, stores its id as
 * active_playlist_id with auto_refresh_on_start set, and attaches HomeFragment to a bare
 * FragmentActivity, which starts the sync. The sync completes asynchronously, so every test polls
 * with waitUntil for a visible sign that it has finished before asserting. The database is cleared
 * and the local Xtream server started before each test, and the server is shut down after it.
 */
package app.data.queries

import androidx.fragment.app.FragmentActivity
import com.quanenor.app.R
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.presentation.home.HomeFragment
import com.quanenor.app.presentation.profile.channels
import com.quanenor.app.presentation.profile.clearDb
import com.quanenor.app.presentation.profile.db
import com.quanenor.app.presentation.profile.prefs
import com.quanenor.app.presentation.profile.waitUntil
import com.quanenor.app.presentation.profile.xtreamServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaylistSyncTest {
    /**
     * A fresh server object per test instance; setUp starts it and tearDown shuts it down, so its
     * URL is only valid inside a test.
     */
    private val server = xtreamServer()

    /**
     * clearDb runs first so rows left by an earlier test cannot satisfy the channel assertions.
     */
    @Before fun setUp() { clearDb(); server.start() }
    @After fun tearDown() = server.shutdown()

    @Test fun homeRefreshReloadsActiveXtreamPlaylistAndRestoresParkedFavourites() {
        val id = runBlocking {
            // The playlist points at the local server's root, and the returned row id becomes the
            // active playlist below.
            db().playlistDao().insert(PlaylistEntity(name = "Xt", url = server.url("/").toString(), type = "XTREAM", username = "user", password = "pass"))
        }
        // commit rather than apply, so the values are on disk before the fragment reads them.
        prefs().edit().putLong("active_playlist_id", id).putBoolean("auto_refresh_on_start", true)
            .putStringSet("pending_favorite_ids", setOf("102", "vod_201")).commit()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commitNow()
        // Removal of the pending key is the completion signal: it is only expected after the
        // reload has stored channels and restored favourites.
        waitUntil { !prefs().contains("pending_favorite_ids") }
        val ch = channels()
        // One entry of each kind is expected, and the ids carry the prefixes the sync gives them,
        // for example vod_201 as MOVIE and series_301 as SERIES.
        assertEquals(mapOf("101" to "LIVE", "102" to "LIVE", "vod_201" to "MOVIE", "series_301" to "SERIES"), ch.associate { it.id to it.contentType })
        assertEquals(setOf("102", "vod_201"), ch.filter { it.isFavorite }.map { it.id }.toSet())
        assertEquals("Action", ch.single { it.id == "vod_201" }.groupTitle)
        // The default passed here is true, so the assert only passes if the key was explicitly
        // written as false, meaning the refresh ran once.
        assertFalse(prefs().getBoolean("auto_refresh_on_start", true))
    }

    @Test fun unreachableM3uServerReportsTheFailure() {
        // The test expects nothing to answer at this address, so the M3U download fails.
        val id = runBlocking { db().playlistDao().insert(PlaylistEntity(name = "Dead", url = "http://127.0.0.1:1/list.m3u", type = "M3U")) }
        prefs().edit().putLong("active_playlist_id", id).putBoolean("auto_refresh_on_start", true).commit()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val home = HomeFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        val title = home.requireView().findViewById<android.widget.TextView>(2131428041)
        val failed = home.getString(com.quanenor.app.R.string.failed_to_load_playlist)
        // Polls until the status title shows the failure string, since the failed download is
        // reported asynchronously.
        waitUntil { title.text.toString() == failed }
        // A failed load must not leave partial channels behind.
        assertEquals(0, channels().size)
    }

    @Test fun failedOrUnsupportedSyncKeepsTheChannelsAndFavourites() {
        // Each pair is a playlist type and the status string it must end on: a failed M3U load,
        // and a type the sync does not support.
        for ((type, status) in listOf("M3U" to R.string.failed_to_load_playlist, "STALKER" to R.string.unsupported_playlist_type)) {
            // Cleared on every pass so the second type starts from an empty database.
            clearDb()
            val id = runBlocking { db().playlistDao().insert(PlaylistEntity(name = "Old", url = "http://127.0.0.1:1/list.m3u", type = type)) }
            // Two existing channels, "a" a favourite and "b" not, stand in for data from an
            // earlier successful sync.
            runBlocking { db().channelDao().insertAll(listOf(ChannelEntity("a", "A", "", "News", "http://s/a", "", true, id), ChannelEntity("b", "B", "", "News", "http://s/b", "", false, id))) }
            prefs().edit().putLong("active_playlist_id", id).putBoolean("auto_refresh_on_start", true).commit()
            val home = HomeFragment()
            Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
            val title = home.requireView().findViewById<android.widget.TextView>(2131428041)
            waitUntil { title.text.toString() == home.getString(status) }
            // Neither outcome may delete the channels or change their favourite flags.
            assertEquals(mapOf("a" to true, "b" to false), channels().associate { it.id to it.isFavorite })
        }
    }
}
