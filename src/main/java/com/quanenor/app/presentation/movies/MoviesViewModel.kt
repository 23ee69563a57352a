/*
 * Publishes a movie list and a loading flag as StateFlows for the UI. On creation it reads every
 * saved channel on the IO dispatcher and keeps those whose group title contains a movie keyword,
 * turning each into a Movie. Only if that gives an empty list does it fall back to the Xtream
 * account stored in preferences, which replaces the list with the server's movies. Both steps run
 * in one coroutine, so isLoading stays true until the fallback has also finished.
 */
package com.quanenor.app.presentation.movies

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.domain.model.Movie
import com.quanenor.app.data.remote.xtream.XtreamRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel pour la gestion des films
 */
class MoviesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The Xtream fallback reads its url, user and password from this preferences file.
     */
    private val prefs = application.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
    private val channelDao = AppDatabase.getInstance(application).channelDao()

    private val _movies = MutableStateFlow<List<Movie>>(emptyList())
    val movies: StateFlow<List<Movie>> = _movies

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    init {
        loadMoviesFromDatabase()
    }

    /**
     * Charge les films depuis la BDD locale (playlists M3U sauvegardées)
     */
    private fun loadMoviesFromDatabase() {
        viewModelScope.launch(Dispatchers.IO) {
            _isLoading.value = true
            try {
                // Matching is a substring test on the lowercased group title. For example, "VOD |
                // Action" becomes "vod | action", which contains "vod", so its channels are kept.
                val movieKeywords = listOf(
                    "film", "movie", "vod", "cinema",
                    "films", "movies", "vod-film", "vodfilm",
                    "film hd", "films hd"
                )

                val allChannels = channelDao.getAllChannels()
                android.util.Log.d("MoviesVM", "Total channels in DB: ${allChannels.size}")

                val movies = allChannels
                    .filter { channel ->
                        movieKeywords.any { keyword ->
                            channel.groupTitle.lowercase().contains(keyword)
                        }
                    }
                    .map { channel ->
                        Movie(
                            id = channel.id,
                            name = channel.name,
                            streamUrl = channel.streamUrl,
                            posterUrl = channel.logoUrl,
                            genre = channel.groupTitle
                        )
                    }

                android.util.Log.d("MoviesVM", "Movie channels found: ${movies.size}")
                // The database result is published first, so an empty list is emitted before any
                // Xtream result replaces it.
                _movies.value = movies

                // Fallback Xtream si aucun film depuis M3U
                if (movies.isEmpty()) {
                    android.util.Log.d("MoviesVM", "No M3U movies, trying Xtream API...")
                    loadMoviesFromXtream()
                }
            } catch (e: Exception) {
                android.util.Log.e("MoviesVM", "Error loading movies from DB: ${e.message}", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Charge depuis Xtream en fallback
     */
    private suspend fun loadMoviesFromXtream() {
        // A missing key returns "" through the default, and the null checks guard the nullable
        // return. An empty url or user stops here, but an empty password is still sent.
        val url = prefs.getString("xtream_url", "") ?: return
        val user = prefs.getString("xtream_user", "") ?: return
        val pass = prefs.getString("xtream_pass", "") ?: return
        if (url.isEmpty() || user.isEmpty()) return
        try {
            val repo = XtreamRepository(url)
            // The Xtream result replaces the whole list. If the call throws, the empty list from
            // the database step remains.
            _movies.value = repo.getMovies(user, pass)
            android.util.Log.d("MoviesVM", "Xtream movies loaded: ${_movies.value.size}")
        } catch (e: Exception) {
            android.util.Log.e("MoviesVM", "Error loading movies from Xtream: ${e.message}", e)
        }
    }
}
