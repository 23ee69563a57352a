/*
 * Covers VLCPlayerActivity, started through the same launch path as the ExoPlayer tests but with
 * the player choice "vlc". Under this runner the activity ends up without a media player, so the
 * tests check the error overlay and feed buffering events in by hand through DispatchRunnable. Key
 * presses go through dispatchKeyEvent, the route a remote control would take, to zap between
 * channels and to open and close the channel panel.
 */
package com.quanenor.app.presentation.player

import android.view.KeyEvent
import android.view.View
import com.quanenor.app.R
import dispatch.DispatchRunnable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.videolan.libvlc.MediaPlayer

@RunWith(RobolectricTestRunner::class)
class VLCPlayerActivityTest : PlayerTestSupport() {

    private fun start(url: String, channelId: String = "") = launch(VLCPlayerActivity::class.java, "vlc", url, channelId)

    /**
     * Sends only the ACTION_DOWN, which is all the activity needs in order to react.
     */
    private fun key(a: VLCPlayerActivity, code: Int) = a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))

    @Test
    fun emptyStreamUrlFinishes() {
        assertTrue(start("").isFinishing)
    }

    @Test
    fun libVlcFailureShowsTheErrorOverlay() {
        val a = start("http://127.0.0.1:9/live/u/p/1.ts")
        // The test expects no media player here, and the error overlay has to appear in its place.
        assertNull(a.mediaPlayer)
        assertEquals(View.VISIBLE, a.overlayStatus.visibility)
        assertEquals(a.getString(R.string.player_error), a.overlayStatus.text.toString())
        assertEquals("News", a.overlayTitle.text.toString())
    }

    @Test
    fun bufferingStatusShowsBelowFullAndHidesAtFull() {
        val a = start("http://127.0.0.1:9/live/u/p/1.ts")
        // bufferingState is reset first so that the buffering event starts from a known state.
        a.bufferingState = 0
        // At 40 % the buffering text must show.
        DispatchRunnable(a, 20, object : MediaPlayer.Event(MediaPlayer.Event.Buffering, 40f) {}).run()
        assertEquals(a.getString(R.string.player_buffering), a.overlayStatus.text.toString())
        // At 100 % the status overlay is hidden.
        DispatchRunnable(a, 20, object : MediaPlayer.Event(MediaPlayer.Event.Buffering, 100f) {}).run()
        assertEquals(View.GONE, a.overlayStatus.visibility)
    }

    @Test
    fun zapsAndStampsLastWatched() {
        fillStore()
        insertChannel("live_2")
        val a = start(PlayerChannelStore.channelUrls[0], "live_1")
        // DPAD_UP moves from index 0 to index 1, so the stream, title and channel all become those
        // of channel 2.
        key(a, KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(PlayerChannelStore.channelUrls[1], a.streamUrl)
        assertEquals("B Two", a.overlayTitle.text.toString())
        // Only live_2 has a database row, so the stamp can only come from the zap.
        waitFor { lastWatched("live_2") > 0 }
        assertTrue(lastWatched("live_2") > 0)
    }

    @Test
    fun channelPanelPicksAChannelAndBackClosesIt() {
        fillStore()
        val a = start(PlayerChannelStore.channelUrls[0], "live_1")
        // DPAD_CENTER opens the channel panel.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER)
        a.channelPanel!!.findViewWithTag<View>("live_2").performClick()
        assertEquals("live_2", a.channelId)
        // Picking live_2 sets the index to its place in the store arrays, and the panel closes
        // straight away.
        assertEquals(1, a.channelIndex)
        assertNull(a.channelPanel)
        key(a, KeyEvent.KEYCODE_DPAD_CENTER)
        // Unlike the ExoPlayer panel, this one closes on BACK without the looper being advanced.
        key(a, KeyEvent.KEYCODE_BACK)
        assertNull(a.channelPanel)
    }
}
