/*
 * Shows the progress bar while the collected flag is true and hides it with GONE when it is false;
 * both kind branches set visibility the same way.
 */
package app.presentation.binding

import android.view.View
import android.widget.ProgressBar
import kotlinx.coroutines.flow.FlowCollector

class ProgressVisibilityCollector(
    private val progressBar: ProgressBar,
    private val kind: Int,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        when (kind) {
            0 -> progressBar.visibility = if (value) View.VISIBLE else View.GONE
            else -> progressBar.visibility = if (value) View.VISIBLE else View.GONE
        }
    }
}
