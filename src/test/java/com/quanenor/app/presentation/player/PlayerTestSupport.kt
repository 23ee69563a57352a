/*
 * Gives the player tests a shared way to start a player exactly as the app does. launch stores the
 * player choice in the preferences, calls playStream from a plain FragmentActivity host, takes the
 * intent that playStream started and builds the expected activity from it. fillStore,
 * startEpgServer and insertChannel prepare the shared state a test needs: the static channel
 * store, an EPG server whose address is saved in the preferences, and database rows. waitFor pumps
 * the main looper while that background work finishes. cleanUp runs after every test and resets
 * the static store and StreamUtils.tvMode, so one test's channels cannot leak into the next.
 */
package com.quanenor.app.presentation.player

import android.app.Activity
import android.os.Looper
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import app.classify.playStream
import app.player.ChannelInfo
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.ChannelEntity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts a player the way the app does: playStream from an activity, with the player choice saved in the preferences. */
abstract class PlayerTestSupport {
    val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same preferences file that playStream reads the player choice from, and the one
     * that holds the Xtream address.
     */
    val prefs = app.getSharedPreferences("shine_player_prefs", 0)
    /**
     * Set only by startEpgServer, and shut down in cleanUp when it is not null.
     */
    var server: MockWebServer? = null

    fun <T : Activity> launch(cls: Class<T>, choice: String, url: String, channelId: String = "", title: String = "|FR| 12 News"): T {
        // commit is used instead of apply so that the choice is written before playStream reads
        // it.
        prefs.edit().putString("live_player", choice).commit()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // playStream only starts an activity, so the started intent is taken from the host's
        // shadow.
        host.playStream(url, title, channelId, true)
        val intent = shadowOf(host).nextStartedActivity
        // This fails the test when the saved choice led playStream to a different player class.
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Three channels in two groups, as LiveTvFragment leaves them in the store. */
    fun fillStore() {
        // The four arrays are parallel, so index i describes the same channel in each of them.
        PlayerChannelStore.channelUrls = arrayOf("http://127.0.0.1:9/live/a.ts", "http://127.0.0.1:9/live/b.ts", "http://127.0.0.1:9/live/c.ts")
        PlayerChannelStore.channelTitles = arrayOf("A One", "B Two", "C Three")
        PlayerChannelStore.channelIds = arrayOf("live_1", "live_2", "live_3")
        PlayerChannelStore.channelGroups = arrayOf("News", "News", "Sport")
        // A linked map keeps "News" before "Sport", so the group order is fixed.
        PlayerChannelStore.allGroups = linkedMapOf(
            "News" to listOf(ChannelInfo("live_1", "A One", PlayerChannelStore.channelUrls[0], "News"), ChannelInfo("live_2", "B Two", PlayerChannelStore.channelUrls[1], "News")),
            "Sport" to listOf(ChannelInfo("live_3", "C Three", PlayerChannelStore.channelUrls[2], "Sport")))
    }

    /** An Xtream server whose get_short_epg lists one programme; its address goes into the preferences. */
    fun startEpgServer() {
        // get_short_epg titles are sent Base64-encoded, so the player has to decode them before
        // showing "Evening News".
        val title = Base64.encodeToString("Evening News".toByteArray(), Base64.NO_WRAP)
        server = MockWebServer().apply {
            // Exactly one response is enqueued, so only the first request to this server gets the
            // programme.
            enqueue(MockResponse().setBody("{\"epg_listings\":[{\"id\":\"1\",\"title\":\"$title\",\"start\":\"2026-12-15 20:00:00\",\"end\":\"2026-12-15 21:00:00\"}]}"))
            start()
        }
        prefs.edit().putString("xtream_url", server!!.url("/").toString()).putString("xtream_user", "u").putString("xtream_pass", "p").commit()
    }

    fun insertChannel(id: String) = runBlocking {
        // The stream URL and group are only needed to fill the row; the tests read back just
        // lastWatched.
        AppDatabase.getInstance(app).channelDao().insertAll(listOf(ChannelEntity(id, "Ch $id", "", "News", "http://127.0.0.1:9/$id.ts", "")))
    }

    /**
     * Returns 0 when the row is missing or its stamp is still 0, so "> 0" checks only pass once a
     * time has been stored.
     */
    fun lastWatched(id: String): Long = runBlocking { AppDatabase.getInstance(app).channelDao().getById(id)?.lastWatched ?: 0L }

    /** Runs the main looper until the condition holds (background coroutines post back to it). */
    fun waitFor(condition: () -> Boolean) {
        // The deadline is 5 s. On timeout the method returns without failing, and the caller's own
        // assertion reports the problem.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives background threads time to post their results before the next
            // idle.
            Thread.sleep(20)
        }
    }

    @After
    fun cleanUp() {
        server?.shutdown()
        PlayerChannelStore.clear()
        utils.StreamUtils.tvMode = null
    }
}
