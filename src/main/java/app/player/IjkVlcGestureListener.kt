/*
 * Turns touch gestures over a video player into playback actions for one of two player activities.
 * The private constructor stores a mode set by whichever public constructor ran, and every
 * callback branches on it, casts activity to the matching type and reads or writes fields on that
 * activity. onDown clears the totals that onScroll adds to, so each gesture starts from zero.
 * Vertical drags become volume steps or brightness changes, while flings and double taps seek or
 * change channel depending on whether the stream is live.
 */
package app.player

import android.media.AudioManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.quanenor.app.presentation.player.IJKPlayerActivity
import com.quanenor.app.presentation.player.VLCPlayerActivity

/**
 * One listener serves both players; the secondary constructor used fixes mode, and every activity
 * cast depends on it.
 */
class IjkVlcGestureListener private constructor(
    private val mode: Int,
    private val activity: FragmentActivity,
    private val audioManager: AudioManager,
    private val touchSlop: Float,
) : GestureDetector.SimpleOnGestureListener() {

    /** IJK variant: (IJKPlayerActivity, audioManager, touchSlop). */
    constructor(activity: IJKPlayerActivity, audioManager: AudioManager, touchSlop: Float)
        : this(MODE_IJK, activity, audioManager, touchSlop)

    /** VLC variant: (VLCPlayerActivity, touchSlop, audioManager). */
    constructor(activity: VLCPlayerActivity, touchSlop: Float, audioManager: AudioManager)
        : this(MODE_VLC, activity, audioManager, touchSlop)

    companion object {
        private const val MODE_IJK = 0
        private const val MODE_VLC = 1

        // One double tap jumps this far in either direction.
        private const val SEEK_10S_MS = 10_000L
    }

    /**
     * Returning true keeps GestureDetector delivering the rest of the gesture; accumulators reset
     * so a new touch starts from zero.
     */
    override fun onDown(e: MotionEvent): Boolean {
        // The IJK side keeps no swipe state, so only its two deltas are cleared; the VLC side also
        // clears its scroll totals and unlocks swipeAction.
        if (mode == MODE_IJK) {
            val ijk = activity as IJKPlayerActivity
            ijk.volumeDelta     = 0f
            ijk.brightnessDelta = 0f
        } else {
            val vlc = activity as VLCPlayerActivity
            vlc.scrollX        = 0f
            vlc.scrollY        = 0f
            vlc.swipeAction    = SwipeAction.NONE
            vlc.volumeDelta    = 0f
            vlc.brightnessDelta= 0f
        }
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (mode == MODE_IJK) {
            val ijk = activity as IJKPlayerActivity
            // IJK mode toggles by its overlayVisible flag, whereas the VLC branch below checks
            // whether overlayTop is visible.
            if (ijk.overlayVisible) ijk.hideControls() else ijk.showOverlay()
            return true
        }
        val vlc = activity as VLCPlayerActivity
        if (vlc.overlayTop.visibility == View.VISIBLE) {
            // Drops the pending post and runs overlayAction now, so it runs once instead of again
            // later.
            vlc.handler.removeCallbacks(vlc.overlayAction)
            vlc.handler.post(vlc.overlayAction)
        } else {
            // The same 5000 is passed when a volume or brightness swipe shows the overlay.
            vlc.showOverlay(5000L)
        }
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (mode == MODE_IJK) {
            val ijk = activity as IJKPlayerActivity
            if (ijk.isLiveStream()) {
                // Left half goes to the previous channel, right half to the next.
                if (e.x < ijk.videoContainer.width / 2) ijk.playPreviousChannel()
                else ijk.playNextChannel()
            } else {
                val cur = ijk.getCurrentPosition()
                if (e.x < ijk.videoContainer.width / 2)
                    // Backward seeks stop at 0; forward seeks are not capped here.
                    ijk.seekTo(maxOf(0L, cur - SEEK_10S_MS))
                else
                    ijk.seekTo(cur + SEEK_10S_MS)
            }
            return true
        }
        val vlc = activity as VLCPlayerActivity
        return if (vlc.isLive()) {
            // Here the split is width / 2f, while the IJK branch divides an int by 2; a width of
            // 1081 splits at 540.5 here and 540 there.
            if (e.x < vlc.videoContainer.width / 2f) vlc.previousChannel() else vlc.nextChannel()
            true
        } else {
            // Without a player the double tap is not consumed.
            val player = vlc.mediaPlayer ?: return false
            // time is read once, and mediaPlayer is read again for setTime, so if it has become
            // null by then no seek happens.
            val pos = player.time
            if (e.x < vlc.videoContainer.width / 2f) {
                vlc.mediaPlayer?.setTime(maxOf(0L, pos - SEEK_10S_MS))
            } else {
                vlc.mediaPlayer?.setTime(pos + SEEK_10S_MS)
            }
            true
        }
    }

    /**
     * On a stream that is not live a long press does nothing in either mode; when live, IJK shows
     * the overlay and VLC opens the channel panel.
     */
    override fun onLongPress(e: MotionEvent) {
        if (mode == MODE_IJK) {
            val ijk = activity as IJKPlayerActivity
            if (ijk.isLiveStream()) {
                ijk.showOverlay()
            }
            return
        }
        val vlc = activity as VLCPlayerActivity
        if (vlc.isLive()) vlc.showChannelPanel()
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float,
    ): Boolean {
        if (mode == MODE_IJK) {
            val ijk = activity as IJKPlayerActivity
            // Without the first event there are no deltas, so the fling is not consumed.
            val e1Actual = e1 ?: return false
            val deltaX = e2.x - e1Actual.x
            val deltaY = e2.y - e1Actual.y

            // Downward fling: dy must exceed 1.5×|dx| and 4×touchSlop, e.g. over 32 px for a slop
            // of 8.
            if (Math.abs(deltaY) > Math.abs(deltaX) * 1.5f &&
                deltaY > touchSlop * 4 &&
                ijk.isLiveStream()
            ) {
                ijk.showOverlay()
                return true
            }

            // Horizontal fling needs 3×touchSlop and 1.5× dominance over dy; the VLC branch checks
            // only the slop.
            if (Math.abs(deltaX) > touchSlop * 3 &&
                Math.abs(deltaX) > Math.abs(deltaY) * 1.5f
            ) {
                if (ijk.isLiveStream()) {
                    // Swiping left (dx < 0) goes to the next channel.
                    if (deltaX < 0) ijk.playNextChannel() else ijk.playPreviousChannel()
                } else {
                    // The full container width maps to 60 s, e.g. a 540 px swipe on 1080 px gives
                    // 30 000 ms.
                    val seekDelta = (deltaX / ijk.videoContainer.width * 60_000f).toLong()
                    // The target never goes below 0; position 10 000 ms with a delta of -30 000
                    // seeks to 0.
                    ijk.seekTo(maxOf(0L, ijk.getCurrentPosition() + seekDelta))
                }
                return true
            }
            return false
        }
        val vlc = activity as VLCPlayerActivity
        // VLC mode also declines the fling when the first event is missing.
        val first = e1 ?: return false
        val dx = e2.x - first.x
        val dy = e2.y - first.y
        // In VLC mode this fling is consumed even when not live.
        if (Math.abs(dy) > Math.abs(dx) * 1.5f && dy > touchSlop * 4) {
            if (vlc.isLive()) vlc.showChannelPanel()
            return true
        }
        if (Math.abs(dx) > touchSlop * 3) {
            if (vlc.isLive()) {
                if (dx < 0) vlc.nextChannel() else vlc.previousChannel()
            } else {
                // With no player the horizontal fling is still consumed, but nothing seeks.
                vlc.mediaPlayer?.let {
                    val time = it.time
                    val deltaMs = (dx / vlc.videoContainer.width * 60_000f).toLong()
                    vlc.mediaPlayer?.setTime(maxOf(0L, time + deltaMs))
                }
            }
            return true
        }
        return false
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float,
    ): Boolean {
        if (mode == MODE_IJK) {
            val ijk = activity as IJKPlayerActivity
            val first = e1 ?: return false
            // distanceY is previous minus current y, so dragging up makes it positive and raises
            // the level.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                // The side is chosen by where the gesture began, not where the finger is now.
                if (first.x > ijk.videoContainer.width / 2) {
                    // Right half — volume
                    val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    // Two volume steps per container height, e.g. 1080 px and max 15 gives 36 px
                    // per step.
                    val step = ijk.videoContainer.height / (max * 2f)
                    ijk.volumeDelta += distanceY
                    var changed = 0
                    // Several steps may apply in one event; the remainder carries to the next.
                    while (ijk.volumeDelta > step) {
                        audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, 0
                        )
                        ijk.volumeDelta -= step; changed++
                    }
                    while (ijk.volumeDelta < -step) {
                        audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, 0
                        )
                        ijk.volumeDelta += step; changed++
                    }
                    // The overlay appears only when at least one volume step was applied.
                    if (changed > 0) ijk.showOverlay()
                } else {
                    // Left half — brightness
                    val lp = ijk.window.attributes
                    // A negative screenBrightness means no window override, treated here as 0.5.
                    val cur = if (lp.screenBrightness < 0f) 0.5f else lp.screenBrightness
                    ijk.brightnessDelta += distanceY
                    // Half the container height moves brightness by a full 1; 270 px up on a 1080
                    // px view adds 0.5 to cur before clamping to 0..1.
                    val newBright = (
                        cur + ijk.brightnessDelta / ijk.videoContainer.height * 2f
                    ).coerceIn(0f, 1f)
                    // Small changes keep accumulating; after applying, the delta resets because
                    // cur now includes it.
                    if (Math.abs(newBright - cur) > 0.01f) {
                        lp.screenBrightness = newBright
                        // Assigning attributes back to the window is what applies the new
                        // brightness.
                        ijk.window.attributes = lp
                        ijk.brightnessDelta = 0f
                    }
                }
            }
            // Horizontal scrolls are consumed without action in IJK mode.
            return true
        }
        val vlc = activity as VLCPlayerActivity
        val first = e1 ?: return false
        // Distances add up from onDown, so the lock-in test below uses the total motion of the
        // gesture, not this event's step.
        vlc.scrollX += distanceX
        vlc.scrollY += distanceY
        // The action locks once motion passes touchSlop and holds until onDown resets it.
        if (vlc.swipeAction == SwipeAction.NONE) {
            if (Math.abs(vlc.scrollX) > touchSlop || Math.abs(vlc.scrollY) > touchSlop) {
                vlc.swipeAction = when {
                    // The strict comparison sends ties to the vertical actions; totals of 20 and
                    // 20 choose volume or brightness by the starting side.
                    Math.abs(vlc.scrollX) > Math.abs(vlc.scrollY) -> SwipeAction.SEEK_ZAP
                    first.x > vlc.videoContainer.width / 2f -> SwipeAction.VOLUME
                    else -> SwipeAction.BRIGHTNESS
                }
            }
        }
        // SEEK_ZAP does nothing during scrolling; horizontal seeking or zapping happens only in
        // onFling.
        when (vlc.swipeAction) {
            SwipeAction.VOLUME -> {
                val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                // Same step size as the IJK branch: two volume steps per container height.
                val step = vlc.videoContainer.height / (max * 2f)
                vlc.volumeDelta += distanceY
                var changed = 0
                while (vlc.volumeDelta > step) {
                    audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, 0
                    )
                    vlc.volumeDelta -= step; changed++
                }
                while (vlc.volumeDelta < -step) {
                    audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, 0
                    )
                    vlc.volumeDelta += step; changed++
                }
                if (changed > 0) vlc.showOverlay(5000L)
            }
            // Brightness follows the IJK rule, except that a change here also shows the overlay.
            SwipeAction.BRIGHTNESS -> {
                val lp = vlc.window.attributes
                val cur = if (lp.screenBrightness < 0f) 0.5f else lp.screenBrightness
                vlc.brightnessDelta += distanceY
                val newBright = (
                    cur + vlc.brightnessDelta / vlc.videoContainer.height * 2f
                ).coerceIn(0f, 1f)
                if (Math.abs(newBright - cur) > 0.01f) {
                    lp.screenBrightness = newBright
                    vlc.window.attributes = lp
                    vlc.brightnessDelta = 0f
                    vlc.showOverlay(5000L)
                }
            }
            else -> {}
        }
        // Reached for every action, including NONE before the slop is passed, so small scrolls are
        // consumed even though nothing changes.
        return true
    }
}
