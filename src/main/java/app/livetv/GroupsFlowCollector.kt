/*
 * Suspends while collecting categoriesState, handing each group list to LiveTvFlowObserver with
 * kind 0.
 */
package app.livetv

import com.quanenor.app.presentation.livetv.LiveTvFragment

class GroupsFlowCollector(
    private val fragment: LiveTvFragment,
) {
    suspend fun run() {
        fragment.viewModel.categoriesState.collect(LiveTvFlowObserver(fragment, 0))
    }
}
