/*
 * A Runnable that performs one deferred UI step on a VLCPlayerActivity, chosen by an integer
 * action code. This lets the activity post or schedule overlay fades, hides, aspect reapplication
 * and video-surface resizing as plain Runnables. Steps chain into further instances: each fade's
 * end action is a hide action for the same view, and dismissing the status posts a scale refresh
 * to the video container's queue.
 */
package app.player

import android.util.Log
import android.view.View
import com.quanenor.app.presentation.player.VLCPlayerActivity

class VlcOverlayAction(
    private val activity: VLCPlayerActivity,
    private val actionType: Int
) : Runnable {
    companion object {
        const val ACTION_FADE_OVERLAYS = 0
        const val ACTION_DISMISS_STATUS = 1
        const val ACTION_AUTO_HIDE_CONTROLS = 2
        const val ACTION_HIDE_TOP = 3
        const val ACTION_HIDE_ENGINE_BADGE = 4
        const val ACTION_HIDE_HELP_BAR = 5
        const val ACTION_REAPPLY_ASPECT = 6
        const val ACTION_REFRESH_SCALE = 7
    }

    override fun run() {
        when (actionType) {
            // The three views fade over 500 ms each in parallel. Each view is set GONE only when
            // its own animation ends, so it stops taking layout space.
            ACTION_FADE_OVERLAYS -> {
                activity.overlayTop.animate().alpha(0f).setDuration(500)
                    .withEndAction(VlcOverlayAction(activity, ACTION_HIDE_TOP)).start()
                activity.engineBadge.animate().alpha(0f).setDuration(500)
                    .withEndAction(VlcOverlayAction(activity, ACTION_HIDE_ENGINE_BADGE)).start()
                activity.helpBar.animate().alpha(0f).setDuration(500)
                    .withEndAction(VlcOverlayAction(activity, ACTION_HIDE_HELP_BAR)).start()
            }
            ACTION_DISMISS_STATUS -> {
                activity.overlayDismissed = true
                activity.overlayStatus.visibility = View.GONE
                activity.videoContainer.post(VlcOverlayAction(activity, ACTION_REFRESH_SCALE))
            }
            ACTION_AUTO_HIDE_CONTROLS -> {
                if (activity.isControlsVisible()) {
                    activity.hideControls()
                }
            }
            ACTION_HIDE_TOP -> activity.overlayTop.visibility = View.GONE
            ACTION_HIDE_ENGINE_BADGE -> activity.engineBadge.visibility = View.GONE
            ACTION_HIDE_HELP_BAR -> activity.helpBar.visibility = View.GONE
            ACTION_REAPPLY_ASPECT ->
                activity.setAspectMode(activity.aspectMode)
            ACTION_REFRESH_SCALE -> {
                val w = activity.videoContainer.width
                val h = activity.videoContainer.height
                // A zero width or height means the container has not been laid out yet, so the
                // resize is skipped.
                if (w > 0 && h > 0) {
                    try {
                        activity.mediaPlayer?.vlcVout?.setWindowSize(w, h)
                        // A scale of 0 asks libVLC to fit the video to the window size just set.
                        activity.mediaPlayer?.scale = 0f
                    } catch (e: Exception) {
                        Log.w("VLCPlayer", "setWindowSize failed: ${e.message}")
                    }
                }
            }
            else -> {
                activity.overlayStatus.visibility = View.GONE
                activity.statusCount = 0
                activity.overlayDismissed = true
            }
        }
    }
}
