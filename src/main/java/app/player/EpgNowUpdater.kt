/*
 * Puts the text into the activity's overlayEpgNow view and makes it visible. Empty text changes
 * nothing.
 */
package app.player

import com.quanenor.app.presentation.player.PlayerActivity

class EpgNowUpdater(private val text: String, private val activity: PlayerActivity) {
    suspend fun update() {
        if (text.isNotEmpty()) {
            activity.overlayEpgNow.text = text
            activity.overlayEpgNow.visibility = android.view.View.VISIBLE
        }
    }
}
