/*
 * Binds the series detail screen to its view model. When launched as a coroutine block, it builds
 * a SeriesDetailsCollector over the given views, tab callback and fragment, then collects the view
 * model's detail flow into it. Each value the flow emits then redraws the plot, genre, cover and
 * season tabs.
 */
package app.presentation.binding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.quanenor.app.presentation.series.SeriesDetailFragment
import kotlinx.coroutines.CoroutineScope

internal class CollectSeriesCoroutine(
    private val fragment: SeriesDetailFragment,
    private val progressBar: ProgressBar,
    private val plotView: TextView,
    private val genreView: TextView,
    private val coverView: ImageView,
    private val seasonsContainer: LinearLayout,
    private val episodeCallback: SeasonEpisodesListener
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val vm: SeriesDetailViewModel = fragment.viewModel
        // A new collector is built on each invocation. It keeps no state of its own, so all tab
        // selection state lives in the fragment.
        val detailsCollector = SeriesDetailsCollector(
            progressBar,
            plotView,
            genreView,
            coverView,
            seasonsContainer,
            episodeCallback,
            fragment
        )
        // Collecting the state flow never returns
        vm.detail.collect(detailsCollector)
    }
}
