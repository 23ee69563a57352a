/*
 * Fades the overlay to transparent over 300 ms and sets it GONE only when the animation ends.
 */
package home

import android.view.View
import android.widget.FrameLayout

/** Fades the Home status overlay out, then removes it from the layout. */
class OverlayDismissRunnable(private val overlay: FrameLayout, private val kind: Int) : Runnable {
    override fun run() {
        overlay.animate().alpha(0f).setDuration(300).withEndAction { overlay.visibility = View.GONE }.start()
    }
}
