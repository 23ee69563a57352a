/*
 * Suspends while collecting epgState, handing each programme list to LiveTvFlowObserver with kind
 * 2.
 */
package app.livetv

import com.quanenor.app.presentation.livetv.LiveTvFragment

class EpgFlowCollector(
    private val fragment: LiveTvFragment,
) {
    suspend fun run() {
        fragment.viewModel.epgState.collect(LiveTvFlowObserver(fragment, 2))
    }
}
