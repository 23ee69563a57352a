package com.quanenor.app.presentation.player

import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.media.AudioManager
import android.media.MediaPlayer
import app.player.IjkVlcGestureListener
import com.quanenor.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IJKPlayerActivityTest : PlayerTestSupport() {

    @Before
    fun ijkEngine() { utils.StreamUtils.tvMode = true }

    /**
     * Launches through PlayerTestSupport with ijkplayer selected, then calls surfaceCreated by
     * hand on the container's SurfaceView so that playback starts under Robolectric.
     */
    private fun start(url: String, channelId: String = ""): IJKPlayerActivity {
        val a = launch(IJKPlayerActivity::class.java, "ijkplayer", url, channelId)
        a.surfaceCreated((a.videoContainer.getChildAt(0) as SurfaceView).holder)
        shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    /**
     * Sends both down and up, because some handlers act on the full key press.
     */
    private fun key(a: IJKPlayerActivity, code: Int) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    @Test
    fun emptyStreamUrlFinishes() {
        assertTrue(launch(IJKPlayerActivity::class.java, "ijkplayer", "").isFinishing)
    }

    @Test
    fun playsTheStreamUrl() {
        val a = start("http://127.0.0.1:9/live/u/p/1.ts")
        assertTrue(a.ijkPlayer!!.isPlaying)
        assertEquals("News", a.overlayTitle.text.toString())
        assertEquals("⏸", a.btnPlayPause.text.toString())
    }

    @Test
    fun errorRetriesWithGrowingDelay() {
        val a = start("foo://unsupported")
        assertEquals(a.getString(R.string.retrying, 1, 5), a.overlayTitle.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(a.getString(R.string.retrying, 2, 5), a.overlayTitle.text.toString())
    }

    @Test
    fun epgNowLineComesFromTheXtreamServer() {
        startEpgServer()
        val a = start("http://127.0.0.1:9/live/u/p/42.ts", "live_42")
        waitFor { a.overlayEpgNow.visibility == View.VISIBLE }
        assertEquals("▶ 20:00 - 21:00  Evening News", a.overlayEpgNow.text.toString())
        val path = server!!.takeRequest().path!!
        assertTrue(path, path.contains("action=get_short_epg") && path.contains("stream_id=42"))
    }

    @Test
    fun stampsLastWatched() {
        insertChannel("live_7")
        start("http://127.0.0.1:9/live/u/p/7.ts", "live_7")
        waitFor { lastWatched("live_7") > 0 }
        assertTrue(lastWatched("live_7") > 0)
    }

    @Test
    fun overlayHidesAfterFiveSecondsAndShowsTheClock() {
        val a = start("http://127.0.0.1:9/live/u/p/1.ts")
        assertEquals(View.VISIBLE, a.overlayTop.visibility)
        assertTrue(a.overlayClock.text.matches(Regex("\\d\\d:\\d\\d")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(View.GONE, a.overlayTop.visibility)
    }

    @Test
    fun dpadKeys() {
        val a = start("http://127.0.0.1:9/live/u/p/1.ts")
        key(a, KeyEvent.KEYCODE_BACK)
        assertFalse(a.overlayVisible)
        assertFalse(a.isFinishing)
        key(a, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("▶", a.btnPlayPause.text.toString())
        assertTrue(a.overlayVisible)
        key(a, KeyEvent.KEYCODE_BACK)
        key(a, KeyEvent.KEYCODE_BACK)
        assertTrue(a.isFinishing)
    }

    @Test
    fun controlButtonsZapLockAndCycleAspect() {
        fillStore()
        val a = start(PlayerChannelStore.channelUrls[0], "live_1")
        a.btnNext.performClick()
        assertEquals(PlayerChannelStore.channelUrls[1], a.currentUrl)
        assertEquals("live_2", PlayerChannelStore.lastPlayedChannelId)
        a.btnPrev.performClick()
        assertEquals("live_1", a.currentChannelId)
        shadowOf(Looper.getMainLooper()).idle()
        a.btnPlayPause.performClick()
        assertEquals("▶", a.btnPlayPause.text.toString())
        a.btnAspect.performClick()
        assertEquals("⬜ 16:9", a.btnAspect.text.toString())
        a.btnLock.performClick()
        assertFalse(a.btnNext.isEnabled)
        a.btnSettings.performClick()
        assertEquals("No track info", a.overlayTitle.text.toString())
    }

    @Test
    fun channelPanelPicksAChannelAndBackClosesIt() {
        fillStore()
        val a = start(PlayerChannelStore.channelUrls[0], "live_1")
        a.btnChannels.performClick()
        val panel = a.sidePanel!!
        panel.findViewWithTag<View>("live_2").performClick()
        assertEquals("live_2", a.currentChannelId)
        assertNull(a.sidePanel)
        a.btnChannels.performClick()
        key(a, KeyEvent.KEYCODE_BACK)
        assertNull(a.sidePanel)
        assertFalse(a.isFinishing)
    }

    @Test
    fun releaseStillReleasesAPlayerWhoseStopThrows() {
        val a = start("http://127.0.0.1:9/live/u/p/1.ts")
        val released = mutableListOf<String>()
        a.ijkPlayer = object : IjkMediaPlayer() {
            override fun stop() { throw IllegalStateException("idle") }
            override fun release() { released += "ijk"; super.release() }
        }
        a.mediaPlayer = object : MediaPlayer() {
            override fun stop() { throw IllegalStateException("error state") }
            override fun release() { released += "media"; super.release() }
        }
        a.releasePlayers()
        assertEquals(listOf("ijk", "media"), released)
    }

    @Test
    fun horizontalFlingZapsOnLiveStreams() {
        fillStore()
        val a = start(PlayerChannelStore.channelUrls[0], "live_1")
        val fling = IjkVlcGestureListener(a, a.getSystemService(AudioManager::class.java), 8f)
        fling.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 300f, 0), MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100f, 310f, 0), -2000f, 0f)
        assertEquals("live_2", a.currentChannelId)
    }
}
