package app.multiscreen

import com.quanenor.app.presentation.multiscreen.MultiScreenActivity

// step = 0: post step 1 to the categories rv
// step = 1: focus categories rv
// other steps: focus channels rv
class FocusRequestRunnable(
    val activity: MultiScreenActivity,
    val step: Int
) : Runnable {
    override fun run() {
        when (step) {
            // Step 0 only reposts, so focus is requested one queue pass later, after the
            // categories list lays out its children.
            0 -> {
                // wait for the next pass of the categories rv
                activity.categoriesRv.post(FocusRequestRunnable(activity, 1))
            }

            // With no children yet, getChildAt returns null and focus stays put.
            1 -> {
                // focus first category
                activity.categoriesRv.getChildAt(0)?.requestFocus()
            }

            else -> {
                // focus first channel
                activity.channelsRv.getChildAt(0)?.requestFocus()
            }
        }
    }
}
