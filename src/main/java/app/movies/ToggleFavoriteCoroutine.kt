/*
 * Flips a channel's favorite flag through the view model's DAO, reports the outcome on
 * favoriteToggle and then reloads the view model's lists.
 */
package app.movies

import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun MoviesViewModel.toggleFavorite(channelId: String) {
    viewModelScope.launch {
        try {
            // A missing channel emits null, so listeners can tell it apart from an add or a
            // removal.
            val channel = dao.getById(channelId) ?: run {
                Log.w("MoviesVM", "toggleFavorite: channel not found id=$channelId")
                _favoriteToggle.tryEmit(null)
                return@launch
            }
            // For example, a channel stored with isFavorite false is written as true, and true is
            // emitted.
            val newFav = !channel.isFavorite
            dao.setFavorite(channelId, newFav)
            Log.i("MoviesVM", "toggleFavorite: $channelId -> $newFav")
            _favoriteToggle.tryEmit(newFav)

            // The current category and the category counts are reloaded so the new flag shows.
            selectCategory(_category.value)
            // selectCategory and loadMovies each launch their own coroutine, so the two reloads
            // are not ordered against each other.
            loadMovies()
        } catch (e: Exception) {
            Log.e("MoviesVM", "Error toggling favorite: ${e.message}", e)
            _favoriteToggle.tryEmit(null)
        }
    }
}
