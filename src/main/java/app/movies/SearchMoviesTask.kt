/*
 * Searches MOVIE rows by name and publishes them as Movie objects to moviesState, with
 * loadingState raised while it runs.
 */
package app.movies

import android.util.Log
import com.quanenor.app.domain.model.Movie

/**
 * Replaces moviesState with MOVIE rows matching query. Description is always empty.
 */
suspend fun MoviesViewModel.searchMoviesTask(query: String) {
    loadingState.value = true
    try {
        val entities = channelDao.searchByNameAndType(query, "MOVIE")
        // Sized to the result count up front, since each row maps to exactly one movie.
        val destination = ArrayList<Movie>(entities.size)
        for (item in entities) {
            val id = item.id
            val name = item.name
            val streamUrl = item.streamUrl
            val logoUrl = item.logoUrl
            val groupTitle = item.groupTitle
            // The row's logo URL becomes the poster and its group title becomes the genre.
            val movie = Movie(
                id = id,
                name = name,
                streamUrl = streamUrl,
                posterUrl = logoUrl,
                genre = groupTitle,
                plot = "",
            )
            destination.add(movie)
        }
        // Assigned only once the whole list is built, so observers never see partial results.
        moviesState.value = destination
    } catch (exception: Exception) {
        // On failure moviesState keeps its previous results.
        Log.e("MoviesVM", "Error searching: ${exception.message}", exception)
    } finally {
        // The loading flag is cleared here whether the search succeeds or throws.
        loadingState.value = false
    }
}
