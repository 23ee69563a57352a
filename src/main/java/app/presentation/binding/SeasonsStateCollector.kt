/*
 * Collects the seasons fragment's detail flow, handing each emitted value to a SeriesResultHandler
 * in kind 0 mode.
 */
package app.presentation.binding

import com.quanenor.app.presentation.series.SeasonsFragment

class SeasonsStateCollector(val fragment: SeasonsFragment) {

    suspend fun collectState() {
        val viewModel = fragment.viewModel
        val result = SeriesResultHandler(fragment, 0)
        viewModel.detail.collect(result)
    }
}
