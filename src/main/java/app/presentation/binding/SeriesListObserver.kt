/*
 * Collects the view model's series list state into a MediaListCollector of kind 0 and suspends for
 * as long as the collection runs.
 */
package app.presentation.binding

import android.widget.TextView
import com.quanenor.app.presentation.series.SeriesFragment

class SeriesListObserver(
    private val fragment: SeriesFragment,
    private val view: TextView,
) {
    suspend fun observe() {
        val viewModel = fragment.viewModel
        viewModel.seriesListState.collect(MediaListCollector(fragment, view, 0))
    }
}
