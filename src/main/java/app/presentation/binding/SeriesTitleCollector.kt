/*
 * Writes each emitted string into the text view; both kind branches do the same thing.
 */
package app.presentation.binding

import android.widget.TextView
import kotlinx.coroutines.flow.FlowCollector

class SeriesTitleCollector(
    private val view: TextView,
    private val kind: Int,
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        when (kind) {
            0 -> view.text = value
            else -> view.text = value
        }
    }
}
