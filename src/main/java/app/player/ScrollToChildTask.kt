package app.player

import android.widget.LinearLayout
import android.widget.ScrollView
import kotlin.jvm.internal.Ref

/**
 * activeIdx must index an existing child. A height of 0 means not laid out yet, so nothing
 * happens. For top 500, height 100 and a 600-high view, target = 500 - 300 + 50 = 250, and values
 * below 0 are clamped to 0.
 */
class ScrollToChildTask(
    private val container: LinearLayout,
    private val activeIdx: Ref.IntRef,
    private val scrollView: ScrollView,
    private val threshold: Int
) : Runnable {

    // Centers the active child in the scroll view, scrolling only when the offset exceeds the threshold
    override fun run() { container.getChildAt(activeIdx.element).let { child -> if (child.height > 0) { var target = child.top - scrollView.height / 2 + child.height / 2; if (target < 0) target = 0; if (Math.abs(target - scrollView.scrollY) > threshold) scrollView.scrollTo(0, target); child.requestFocus() } } }

}
