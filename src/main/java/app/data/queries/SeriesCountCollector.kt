/*
 * Feeds seriesCountFlow into the series count view through CountTextCollector index 2.
 */
package app.data.queries

import com.quanenor.app.presentation.home.HomeFragment

class SeriesCountCollector(private val fragment: HomeFragment) {
    suspend operator fun invoke() {
        fragment.viewModel.seriesCountFlow.collect(CountTextCollector(fragment, 2))
    }
}
