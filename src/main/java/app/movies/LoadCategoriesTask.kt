package app.movies

import com.quanenor.app.presentation.movies.MoviesFragment
import V1.x_2
import Y1.h_2

class LoadCategoriesTask(val fragment: MoviesFragment) : suspend (x_2) -> Unit {
  override suspend fun invoke(scope: x_2) {
    val viewModel = fragment.viewModel
    // Kind 0 makes each favoriteToggle value show a toast.
    val collector = MoviesCollector(fragment, 0)
    h_2.h(viewModel.favoriteToggle, collector)
  }
}
