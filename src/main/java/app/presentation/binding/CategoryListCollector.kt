/*
 * Feeds each category list the series view model emits into the fragment's category adapter.
 */
package app.presentation.binding

import com.quanenor.app.presentation.series.SeriesFragment

class CategoryListCollector(private val fragment: SeriesFragment) {

  suspend fun collect() {
    fragment.viewModel.categoriesState.collect(SeriesFlowCollector(fragment, 1))
  }
}
