/*
 * Runs one fixed UI update on the IJK player screen, selected by the action code given at
 * construction. Each run reads the activity's fields at that moment, not when the task was
 * created. Some codes restore the cleaned title. Others show buffering, retry or reconnect text
 * along with the overlay. Any code not listed hides the controls.
 */
package app.player

import com.quanenor.app.R
import com.quanenor.app.presentation.player.IJKPlayerActivity

class UiUpdateTask(
    private val activity: IJKPlayerActivity,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                activity.overlayTitle.text = IJKPlayerActivity.cleanTitle(activity.currentTitle)
                activity.btnPlayPause.text = "⏸"
            }
            // Buffering text appears only before any retry. Once retryCount is above 0 this does
            // nothing and leaves the current overlay text.
            1 -> { val a = activity; if (a.retryCount == 0) { a.overlayTitle.text = a.getString(R.string.buffering); a.showOverlay() } }
            2 -> activity.overlayTitle.text = IJKPlayerActivity.cleanTitle(activity.currentTitle)
            3 -> {
                activity.overlayTitle.text = IJKPlayerActivity.cleanTitle(activity.currentTitle)
                activity.btnPlayPause.text = "⏸"
            }
            4 -> { val a = activity; if (a.retryCount == 0) { a.overlayTitle.text = a.getString(R.string.buffering); a.showOverlay() } }
            5 -> activity.overlayTitle.text = IJKPlayerActivity.cleanTitle(activity.currentTitle)
            6 -> {
                // The retrying string receives retryCount and maxRetries as its two format
                // arguments, for example 2 and 5.
                activity.overlayTitle.text = activity.getString(R.string.retrying, activity.retryCount, activity.maxRetries)
                activity.showOverlay()
            }
            // Replays the same stream URL only when the surface is ready; otherwise the task does
            // nothing.
            7 -> if (activity.surfaceReady) { val a = activity; a.preparePlayer(a.currentUrl) }
            8 -> {
                activity.overlayTitle.text = activity.getString(R.string.reconnecting)
                activity.showOverlay()
            }
            else -> activity.hideControls()
        }
    }
}
