package app.data.queries

import com.quanenor.app.R
import com.quanenor.app.presentation.home.HomeFragment
import kotlinx.coroutines.flow.FlowCollector

/**
 * idx picks the view: 0 live, 1 movies, 2 series, anything else channelText. A zero count blanks
 * the text.
 */
class CountTextCollector(private val p: HomeFragment, private val idx: Int) : FlowCollector<Int> {
    override suspend fun emit(c: Int) {
        when(idx) {
            0 -> p.liveCount.text = if(c > 0) p.getString(R.string.tv_x_channels, c) else ""
            1 -> p.moviesCount.text = if(c > 0) p.getString(R.string.tv_x_channels, c) else ""
            2 -> p.seriesCount.text = if(c > 0) p.getString(R.string.tv_x_channels, c) else ""
            else -> p.channelText?.text = if(c > 0) p.getString(R.string.tv_x_channels, c) else ""
        }
    }
}
