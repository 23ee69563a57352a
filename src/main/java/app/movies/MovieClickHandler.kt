/*
 * Handles a movie tap for MoviesFragment, with kind choosing the action. Kind 0 records the movie
 * as last watched in the background, then opens MovieDetailFragment with the movie's fields passed
 * as string arguments. Any other kind asks the view model to toggle the movie's favorite state.
 * The detail screen replaces whatever is in the fragment container and is put on the back stack.
 */
package app.movies

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.quanenor.app.R
import com.quanenor.app.domain.model.Movie
import com.quanenor.app.presentation.movies.MovieDetailFragment
import com.quanenor.app.presentation.movies.MoviesFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MovieClickHandler(val fragment: MoviesFragment, val kind: Int) : (Movie) -> Unit {
    override fun invoke(movie: Movie) {
        when (kind) {
            0 -> {
                val viewModel = fragment.viewModel
                val id = movie.id
                // Launched on IO in the view model's scope, so the write stays off the main thread
                // and is tied to the view model rather than to this fragment.
                viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.markLastWatched(id) }
                val name = movie.name
                val posterUrl = movie.posterUrl
                val plot = movie.plot
                val streamUrl = movie.streamUrl
                val movieId = movie.id
                val genre = movie.genre
                val rating = movie.rating
                val containerExtension = movie.containerExtension
                val detailFragment = MovieDetailFragment()
                // The detail screen gets the movie only through these string keys; a null field is
                // stored as null under its key.
                val bundle = Bundle()
                bundle.putString("movie_name", name)
                bundle.putString("movie_poster", posterUrl)
                bundle.putString("movie_plot", plot)
                bundle.putString("movie_url", streamUrl)
                bundle.putString("movie_id", movieId)
                bundle.putString("movie_genre", genre)
                bundle.putString("movie_rating", rating)
                bundle.putString("movie_ext", containerExtension)
                detailFragment.setArguments(bundle)
                val parentFragmentManager = fragment.getParentFragmentManager()
                val transaction = parentFragmentManager.beginTransaction()
                transaction.replace(R.id.fragmentContainer, detailFragment, null)
                // Pressing back pops the detail screen and brings back the list it replaced.
                transaction.addToBackStack("movie_detail")
                transaction.commit()
            }
            else -> {
                val viewModel = fragment.viewModel
                val id = movie.id
                viewModel.toggleFavorite(id)
            }
        }
    }
}
