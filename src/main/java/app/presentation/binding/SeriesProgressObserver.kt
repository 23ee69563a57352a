/*
 * Collects the view model's loading state into a ProgressVisibilityCollector, so the bar's
 * visibility follows each emitted loading flag.
 */
package app.presentation.binding

import android.widget.ProgressBar
import com.quanenor.app.presentation.series.SeriesFragment

class SeriesProgressObserver(
    private val fragment: SeriesFragment,
    private val progressBar: ProgressBar,
) {
    suspend fun observe() {
        val viewModel = fragment.viewModel
        viewModel.loadingState.collect(ProgressVisibilityCollector(progressBar, 0))
    }
}
