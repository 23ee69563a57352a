/*
 * Exercises the ExoPlayer-backed PlayerActivity end to end under Robolectric. Each test goes
 * through launch in PlayerTestSupport, which starts the activity from a host with the player
 * choice "exoplayer". The tests then drive the activity's public views and fields, or build
 * PlayerEventListener and PlayerGestureListener around the live activity, and check the overlay
 * text, channel state and window attributes. Tests that use fillStore or startEpgServer rely on
 * cleanUp in the base class to reset the shared channel store and stop the server after each test.
 */
package com.quanenor.app.presentation.player

import android.media.AudioManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.PlaybackException
import androidx.media3.ui.AspectRatioFrameLayout
import app.player.PlayerEventListener
import app.player.PlayerGestureListener
import com.quanenor.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest : PlayerTestSupport() {

    private fun start(url: String, channelId: String = "") = launch(PlayerActivity::class.java, "exoplayer", url, channelId)

    @Test
    fun emptyStreamUrlFinishes() {
        // A blank URL must close the activity before any player is built.
        assertTrue(start("").isFinishing)
    }

    @Test
    fun playsHlsInThePlayerView() {
        val a = start("http://127.0.0.1:9/live/u/p/1.m3u8")
        // The activity's player must be the one attached to its view.
        assertSame(a.player, a.playerView.player)
        assertEquals("http://127.0.0.1:9/live/u/p/1.m3u8", a.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        // launch passes the title "|FR| 12 News", so the overlay is expected to show only the
        // "News" part of it.
        assertEquals("News", a.overlayTitle.text.toString())
    }

    @Test
    fun errorsRetryUntilTheLimit() {
        val a = start("http://127.0.0.1:9/live/u/p/1.ts")
        // The listener is built by hand around the activity's own player so that errors can be fed
        // to it directly.
        val listener = PlayerEventListener(a, a.player!!)
        val error = PlaybackException("refused", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
        listener.onPlayerError(error)
        // The first failure shows attempt 1 of 5.
        assertEquals(a.getString(R.string.connection_retry, 1, 5), a.overlayTitle.text.toString())
        // Four more failures bring the count to five, which is still within the retry limit.
        repeat(4) { listener.onPlayerError(error) }
        // The sixth failure passes the limit, so the overlay switches from the retry text to the
        // failure text.
        listener.onPlayerError(error)
        assertEquals(a.getString(R.string.connection_failed), a.overlayTitle.text.toString())
    }

    @Test
    fun controlButtons() {
        fillStore()
        // The player starts on the first of the three channels that fillStore put in the store.
        val a = start(PlayerChannelStore.channelUrls[0], "live_1")
        // Next moves from index 0 to index 1, so live_1 becomes live_2.
        a.btnNext.performClick()
        assertEquals("live_2", a.channelId)
        a.btnAspect.performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, a.playerView.resizeMode)
        val first = a.player
        // Switching the decoder must rebuild the player, so the instance has to change.
        a.btnDecoder.performClick()
        assertFalse(a.hwDecoder)
        assertNotSame(first, a.player)
        // After the lock, the channel buttons are disabled.
        a.btnLock.performClick()
        assertFalse(a.btnNext.isEnabled)
        // Prev is re-enabled by hand so that its click handler runs, which shows that the lock is
        // also checked inside the handler.
        a.btnPrev.isEnabled = true
        a.btnPrev.performClick()
        assertEquals(a.getString(R.string.channel_locked), a.overlayTitle.text.toString())
    }

    @Test
    fun channelPanelPicksAChannelAndBackClosesIt() {
        fillStore()
        val a = start(PlayerChannelStore.channelUrls[0], "live_1")
        a.findViewById<TextView>(R.id.btn_channels).performClick()
        // The panel tags each row with its channel id, which lets the test click live_2 without
        // knowing the layout.
        a.channelPanel!!.findViewWithTag<View>("live_2").performClick()
        assertEquals("live_2", a.channelId)
        assertEquals(PlayerChannelStore.channelUrls[1], a.currentUrl)
        a.findViewById<TextView>(R.id.btn_channels).performClick()
        assertTrue(a.channelPanel != null)
        // Closing the panel is not immediate, so the main looper is advanced one second before the
        // panel is expected to be null.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertNull(a.channelPanel)
    }

    @Test
    fun tapTogglesTheControls() {
        val a = start("http://127.0.0.1:9/live/u/p/1.ts")
        val gestures = PlayerGestureListener(a, a.getSystemService(AudioManager::class.java))
        val tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0)
        // The controls start visible, so the first tap hides them and the second tap shows them
        // again.
        gestures.onSingleTapConfirmed(tap)
        assertFalse(a.controlsVisible)
        gestures.onSingleTapConfirmed(tap)
        assertEquals(View.VISIBLE, a.controlsBar.visibility)
    }

    @Test
    fun slowVerticalDragMovesVolumeAndBrightnessByTheDistanceDragged() {
        val a = start("http://127.0.0.1:9/live/u/p/1.ts")
        val am = a.getSystemService(AudioManager::class.java)
        // Volume starts at 5 so that the expected value can be traced: with h = 400, steps = 10,
        // dragged = 0.25, 0.25 × 15 = 3.75 truncates to 3, and the expected volume is 8.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        val gestures = PlayerGestureListener(a, am)
        val w = a.playerView.width.toFloat()
        val h = a.playerView.height.toFloat()
        val steps = (h / 40).toInt()
        // A drag of a quarter height in 10 px moves; as GestureDetector reports it, dy is the move since the last callback.
        fun drag(x: Float, up: Boolean) {
            val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, h / 2, 0)
            for (k in 1..steps) {
                val y = h / 2 + (if (up) -10f else 10f) * k
                gestures.onScroll(down, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0), 0f, if (up) 10f else -10f)
            }
        }
        val dragged = steps * 10f / h
        // Dragging on the right quarter of the view changes the volume.
        drag(w * 3 / 4, up = true)
        assertEquals(5 + (dragged * 15).toInt(), am.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Brightness is set to 0.2 first, so an upward drag of dragged = 0.25 should end near
        // 0.45.
        a.window.attributes = a.window.attributes.apply { screenBrightness = 0.2f }
        // Dragging on the left quarter changes the screen brightness by the fraction of the height
        // that was dragged.
        drag(w / 4, up = true)
        assertEquals(0.2f + dragged, a.window.attributes.screenBrightness, 0.001f)
        // A window without its own brightness starts from the middle
        a.window.attributes = a.window.attributes.apply { screenBrightness = -1f }
        // With no brightness of its own the window starts from 0.5, so a downward drag of 0.25
        // ends near 0.25.
        drag(w / 4, up = false)
        assertEquals(0.5f - dragged, a.window.attributes.screenBrightness, 0.001f)
    }

    @Test
    fun epgNowLineAndLastWatched() {
        startEpgServer()
        // The database row must exist, otherwise the lastWatched stamp has nothing to update.
        insertChannel("live_42")
        val a = start("http://127.0.0.1:9/live/u/p/42.ts", "live_42")
        // The EPG fetch and the database write finish off the main thread, so the test polls until
        // both have landed.
        waitFor { a.overlayEpgNow.visibility == View.VISIBLE && lastWatched("live_42") > 0 }
        // The server sends the title Base64-encoded, so this shows that the overlay decodes it and
        // formats the start and end times.
        assertEquals("▶ 20:00 - 21:00  Evening News", a.overlayEpgNow.text.toString())
        assertTrue(lastWatched("live_42") > 0)
    }
}
