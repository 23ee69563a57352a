/*
 * Forwards each allMoviesFlow value to a MoviesCollector bound to this fragment.
 */
package app.movies

import com.quanenor.app.presentation.movies.MoviesFragment

suspend fun MoviesFragment.observeMoviesLaunch() {
    viewModel.allMoviesFlow.collect(MoviesCollector(this, 1))
}
