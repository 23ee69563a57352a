/*
 * Suspends collecting the fragment view model's favoriteToggle flow, so each emitted result
 * becomes a toast through a kind-0 MoviesCollector.
 */
package app.movies

import com.quanenor.app.presentation.movies.MoviesFragment
import kotlinx.coroutines.CoroutineScope

class LoadCategoriesTask(val fragment: MoviesFragment) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val viewModel = fragment.viewModel
    viewModel.favoriteToggle.collect(MoviesCollector(fragment, 0))
  }
}
