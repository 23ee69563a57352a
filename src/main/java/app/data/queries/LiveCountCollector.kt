/*
 * Feeds liveCountFlow into the live count view through CountTextCollector index 0.
 */
package app.data.queries

import com.quanenor.app.presentation.home.HomeFragment

class LiveCountCollector(private val fragment: HomeFragment) {
    suspend operator fun invoke() {
        fragment.viewModel.liveCountFlow.collect(CountTextCollector(fragment, 0))
    }
}
