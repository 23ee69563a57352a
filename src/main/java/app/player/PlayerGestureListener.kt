package app.player

import android.media.AudioManager
import android.view.GestureDetector
import android.view.MotionEvent
import com.quanenor.app.presentation.player.PlayerActivity
import kotlin.math.abs

class PlayerGestureListener(
    private val activity: PlayerActivity,
    private val audioManager: AudioManager
) : GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        val w = activity.playerView.width
        val player = activity.player
        // Left half seeks back 10 s, right half forward, clamped to zero and the duration.
        if (e.x < w / 2) {
            player?.seekTo(Math.max(0, (player.currentPosition - 10000)))
        } else {
            player?.seekTo(Math.min(player.duration, player.currentPosition + 10000))
        }
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
        // Without a start event there is no drag distance to measure, so the scroll is not
        // consumed.
        e1 ?: return false
        val w = activity.playerView.width
        val h = activity.playerView.height
        // Screen y grows downward, so an upward drag gives a positive delta and raises the value.
        val deltaY = e1.y - e2.y
        // Only mostly vertical drags act; horizontal ones are consumed with no effect.
        if (abs(deltaY) > abs(dx)) {
            if (e1.x > w / 2) {
                val maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                var vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                // A full-height drag spans the whole range: h=1000, deltaY=250, maxVol=15 gives +3
                // (3.75 truncated). Each callback adds only the steps gained since the previous
                // one, whose drag was deltaY - dy.
                val newVol = (vol + (deltaY / h * maxVol).toInt() - ((deltaY - dy) / h * maxVol).toInt()).coerceIn(0, maxVol)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)
            } else {
                val lp = activity.window.attributes
                // dy is the drag since the previous callback. A negative brightness means no
                // window override, taken as 0.5.
                lp.screenBrightness = ((if (lp.screenBrightness < 0f) 0.5f else lp.screenBrightness) + dy / h).coerceIn(0f, 1f)
                activity.window.attributes = lp
            }
        }
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (activity.controlsVisible) activity.hideControls() else activity.showOverlay()
        return true
    }
}
