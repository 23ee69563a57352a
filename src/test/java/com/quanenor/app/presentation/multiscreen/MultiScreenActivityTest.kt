/*
 * Tests the multi-screen feature: the count dialog, picking a channel into a grid cell, moving
 * audio with focus, closing the picker with Back, and HLS detection for a playlist URL that has a
 * query string. Picker rows are bound and clicked by hand through clickRow instead of waiting for
 * RecyclerView layout. Database and player work finish off the main thread, so waitFor and the HLS
 * loop pump the main looper in short sleeps until their condition holds or time runs out.
 */
package com.quanenor.app.presentation.multiscreen

import android.view.KeyEvent
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.ChannelEntity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MultiScreenActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Binds row [pos] of a picker list the way the RecyclerView would, then clicks it. */
    private fun clickRow(rv: RecyclerView, pos: Int): String {
        val adapter = rv.adapter!!
        val holder = adapter.onCreateViewHolder(rv, 0)
        adapter.onBindViewHolder(holder, pos)
        holder.itemView.performClick()
        return (holder.itemView as TextView).text.toString()
    }

    /**
     * Gives up silently after five seconds, so the caller's next assertion is what fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun dialogOpensTheGridWithTheChosenScreenCount() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = MultiScreenDialogFragment()
        dialog.show(host.supportFragmentManager, "multi")
        host.supportFragmentManager.executePendingTransactions()
        dialog.requireView().findViewById<View>(R.id.btn_3div).performClick()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(3, intent.getIntExtra("screen_count", 0))
        val multi = Robolectric.buildActivity(MultiScreenActivity::class.java, intent).setup().get()
        assertEquals(3, multi.findViewById<GridLayout>(R.id.gridScreens).childCount)
    }

    @Test
    fun pickGroupThenChannelPlaysInTheCellAndFocusMovesAudio() {
        runBlocking {
            AppDatabase.getInstance(app).channelDao().insertAll(listOf(
                ChannelEntity("live_1", "A One", "", "News", "http://127.0.0.1:9/a.m3u8", ""),
                ChannelEntity("live_2", "B Two", "", "Sport", "http://127.0.0.1:9/b.ts", "")))
        }
        val intent = android.content.Intent(app, MultiScreenActivity::class.java).putExtra("screen_count", 2)
        val a = Robolectric.buildActivity(MultiScreenActivity::class.java, intent).setup().get()
        waitFor { a.categories.isNotEmpty() }
        assertEquals(listOf("News", "Sport"), a.categories)

        a.screenContainers[1].performClick()
        assertEquals(View.VISIBLE, a.pickerPanel.visibility)
        assertEquals("Sport", clickRow(a.categoriesRv, 1))
        assertEquals("B Two", clickRow(a.channelsRv, 0))
        assertEquals("http://127.0.0.1:9/b.ts", a.screenUrls[1])
        assertNotNull(a.players[1])
        assertEquals(View.GONE, a.pickerPanel.visibility)

        // Focus on cell 1 makes it the audio cell, and its player gets volume 1.
        a.screenContainers[1].onFocusChangeListener.onFocusChange(a.screenContainers[1], true)
        assertEquals(1, a.audioScreen)
        assertEquals(1f, a.players[1]!!.volume)

        // Back while the picker is open closes it and reports the key as handled.
        a.screenContainers[0].performLongClick()
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(View.GONE, a.pickerPanel.visibility)
    }

    @Test
    fun playlistUrlWithATokenQueryIsPlayedAsHls() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n"))
        server.start()
        try {
            val intent = android.content.Intent(app, MultiScreenActivity::class.java).putExtra("screen_count", 1)
            val a = Robolectric.buildActivity(MultiScreenActivity::class.java, intent).setup().get()
            a.startPlayer(0, server.url("/live/1.m3u8?token=abc").toString(), "One")
            val end = System.currentTimeMillis() + 15000 // the playlist is fetched on ExoPlayer's own threads
            while (a.players[0]!!.currentManifest !is HlsManifest && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
            assertTrue(a.players[0]!!.currentManifest is HlsManifest)
        } finally {
            server.shutdown()
        }
    }
}
