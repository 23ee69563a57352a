/*
 * Suspends while collecting channelsState, handing each channel list to LiveTvFlowObserver with
 * kind 1.
 */
package app.livetv

import com.quanenor.app.presentation.livetv.LiveTvFragment

class ChannelsFlowCollector(
    private val fragment: LiveTvFragment,
) {
    suspend fun run() {
        fragment.viewModel.channelsState.collect(LiveTvFlowObserver(fragment, 1))
    }
}
