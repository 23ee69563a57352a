/*
 * Passes each series event to SeriesFlowCollector mode 0, which toasts the favorite-toggle
 * outcome.
 */
package app.presentation.binding

import com.quanenor.app.presentation.series.SeriesFragment

class FavoriteStatusCollector(private val fragment: SeriesFragment) {

  suspend fun collect() {
    fragment.viewModel.seriesEvents.collect(SeriesFlowCollector(fragment, 0))
  }
}
