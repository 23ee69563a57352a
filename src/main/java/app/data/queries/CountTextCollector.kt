/*
 * Writes each emitted count into one of HomeFragment's count views, chosen by idx, using the
 * tv_x_channels string when the count is positive and an empty text otherwise.
 */
package app.data.queries

import com.quanenor.app.R
import com.quanenor.app.presentation.home.HomeFragment
import kotlinx.coroutines.flow.FlowCollector

class CountTextCollector(private val fragment: HomeFragment, private val idx: Int) : FlowCollector<Int> {
    override suspend fun emit(count: Int) {
        // idx 0, 1 and 2 pick the live, movies and series views; any other value, such as 3,
        // targets channelText, which is skipped when null.
        when(idx) {
            0 -> fragment.liveCount.text = if(count > 0) fragment.getString(R.string.tv_x_channels, count) else ""
            1 -> fragment.moviesCount.text = if(count > 0) fragment.getString(R.string.tv_x_channels, count) else ""
            2 -> fragment.seriesCount.text = if(count > 0) fragment.getString(R.string.tv_x_channels, count) else ""
            else -> fragment.channelText?.text = if(count > 0) fragment.getString(R.string.tv_x_channels, count) else ""
        }
    }
}
