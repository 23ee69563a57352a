/*
 * Feeds totalCountFlow into channelText through CountTextCollector index 3.
 */
package app.data.queries

import com.quanenor.app.presentation.home.HomeFragment

class TotalCountCollector(private val fragment: HomeFragment) {
    suspend operator fun invoke() {
        fragment.viewModel.totalCountFlow.collect(CountTextCollector(fragment, 3))
    }
}
