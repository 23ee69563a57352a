/*
 * Forwards each value of the view model's loading flow to a ProgressVisibilityCollector driving
 * the given progress bar.
 */
package app.movies

import android.widget.ProgressBar
import com.quanenor.app.presentation.movies.MoviesFragment
import app.presentation.binding.ProgressVisibilityCollector

suspend fun MoviesFragment.progressBarUpdater(progressBar: ProgressBar) {
    viewModel.loading.collect(ProgressVisibilityCollector(progressBar, 1))
}
