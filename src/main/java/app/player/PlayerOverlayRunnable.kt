/*
 * Runs on a PlayerActivity's view tree in one of two ways, set by the constructor. One way
 * detaches the channel panel from the content root and clears activity.channelPanel. The other
 * gives focus to the panel option whose tag matches activity.channelIndex.
 */
package app.player

import android.widget.FrameLayout
import android.widget.LinearLayout
import com.quanenor.app.presentation.player.PlayerActivity

class PlayerOverlayRunnable private constructor(private val mode: Int, private val layout: LinearLayout, private val activity: PlayerActivity) : Runnable {

    /**
     * The two constructors differ only in argument order: (layout, activity) builds the focus
     * task, and (activity, layout) builds the removal task.
     */
    constructor(layout: LinearLayout, activity: PlayerActivity) : this(1, layout, activity)
    constructor(activity: PlayerActivity, layout: LinearLayout) : this(0, layout, activity)

    override fun run() {
        val activity = this.activity
        val layout = this.layout
        if (mode == 0) {
            val root = activity.findViewById<FrameLayout>(android.R.id.content)
            root.removeView(layout)
            // Cleared so the activity no longer holds the detached panel.
            activity.channelPanel = null
            return
        }

        // Focus the first option (after the header child) whose tag matches the current selection
        val childCount = layout.childCount
        for (i in 1 until childCount) {
            val childAt = layout.getChildAt(i)
            // The tag is compared by equals; if no child matches, focus is left where it was.
            if (childAt.tag == activity.channelIndex) {
                childAt.requestFocus()
                return
            }
        }
    }
}
