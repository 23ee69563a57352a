/*
 * Collects the view model's selected category state into a SeriesTitleCollector, so the text view
 * shows each selected category name.
 */
package app.presentation.binding

import android.widget.TextView
import com.quanenor.app.presentation.series.SeriesFragment

class SeriesTitleObserver(
    private val fragment: SeriesFragment,
    private val view: TextView,
) {
    suspend fun observe() {
        val viewModel = fragment.viewModel
        viewModel.selectedCategoryState.collect(SeriesTitleCollector(view, 0))
    }
}
