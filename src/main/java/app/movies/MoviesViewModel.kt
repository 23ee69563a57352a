/*
 * Holds the movie screen's state as read-only StateFlows backed by mutable ones, filled from the
 * channel DAO of the shared app database. Creating the view model calls loadMovies, which runs
 * categoryLoader on the IO dispatcher. selectCategory then records the chosen category and
 * replaces the movie list with the result of a DAO query picked by that category. The internal
 * mutable flows and accessors let extension functions in the same module, such as the favorite
 * toggle, update this state and trigger reloads.
 */
package app.movies

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.livetv.GroupWithCount
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.domain.model.Movie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MoviesViewModel(app: Application) : AndroidViewModel(app) {
    internal val dao = AppDatabase.getInstance(app).channelDao()
    internal val prefs = app.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)

    private val _movies = MutableStateFlow<List<Movie>>(emptyList())
    val movies: StateFlow<List<Movie>> = _movies

    internal val allMovies = MutableStateFlow<List<GroupWithCount>>(emptyList())
    val allMoviesFlow: StateFlow<List<GroupWithCount>> = allMovies

    internal val _category = MutableStateFlow("")
    val category: StateFlow<String> = _category

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    internal val _favoriteToggle = MutableSharedFlow<Boolean?>(extraBufferCapacity = 1) // emits true=added, false=removed
    val favoriteToggle: SharedFlow<Boolean?> = _favoriteToggle

    internal var lastValue: List<GroupWithCount> = emptyList()

    internal val channelDao get() = dao
    internal val loadingState get() = _loading
    internal val moviesState get() = _movies
    val categoryState: StateFlow<String> get() = _category

    init {
        loadMovies()
    }

    fun loadMovies() {
        viewModelScope.launch(Dispatchers.IO) {
            categoryLoader()
        }
    }

    fun selectCategory(category: String) {
        // The category is published before the query runs, so observers see the new choice even if
        // the load later fails.
        _category.value = category
        viewModelScope.launch(Dispatchers.IO) {
            // Loading is set true here and reset in finally, so an exception still clears it.
            _loading.value = true
            try {
                // Special categories map to dedicated queries, anything else is a group title
                val channels = when (category) {
                    "\uD83C\uDFAC Tout" -> dao.getChannelsByTypeLimited("MOVIE", 200)
                    "\u2B50 Favoris" -> dao.getFavoritesByType("MOVIE")
                    "\uD83D\uDD70 R\u00E9cents" -> dao.getRecentByType("MOVIE")
                    else -> dao.getChannelsByTypeAndGroup("MOVIE", category)
                }
                // Each entity becomes a Movie with its group title as genre and an empty plot; a
                // query that returns no rows empties the list.
                _movies.value = channels.map { entity ->
                    Movie(
                        entity.id,
                        entity.name,
                        entity.streamUrl,
                        entity.logoUrl,
                        genre = entity.groupTitle,
                        plot = ""
                    )
                }
            } catch (e: Exception) {
                // On failure the previous movie list is kept and only the error is logged.
                Log.e("MoviesVM", "Error: ${e.message}", e)
            } finally {
                _loading.value = false
            }
        }
    }
}
