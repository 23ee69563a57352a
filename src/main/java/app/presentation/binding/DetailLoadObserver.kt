/*
 * Routes each error value from the detail fragment's view model into SeriesResultHandler mode 1.
 */
package app.presentation.binding

import com.quanenor.app.presentation.series.SeriesDetailFragment

class DetailLoadObserver(private val fragment: SeriesDetailFragment) {
  suspend fun observe() {
    fragment.viewModel.error.collect(SeriesResultHandler(fragment, 1))
  }
}
