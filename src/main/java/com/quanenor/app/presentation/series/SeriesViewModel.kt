/*
 * Builds the series list for the UI in two steps. It first groups locally stored channels whose
 * group title contains a series-like keyword. If none match, it falls back to an Xtream server,
 * using the host, user and password saved in shared preferences. Loading starts from init, and
 * details for one series are fetched only when requested. The list, the selected series and the
 * loading flag are exposed as StateFlows that coroutines in viewModelScope write to.
 */
package com.quanenor.app.presentation.series

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.domain.model.Serie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SeriesViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs: SharedPreferences =
        application.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)

    private val channelDao = AppDatabase.getInstance(application).channelDao()

    private val _series = MutableStateFlow<List<Serie>>(emptyList())
    val series: StateFlow<List<Serie>> = _series

    /**
     * Stays null until loadSerieDetails succeeds; a failed fetch leaves the previous value in
     * place.
     */
    private val _selectedSerie = MutableStateFlow<Serie?>(null)
    val selectedSerie: StateFlow<Serie?> = _selectedSerie

    /**
     * The same flag is set and cleared by both the initial load and loadSerieDetails.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    init {
        loadSeriesFromDatabase()
    }

    private fun loadSeriesFromDatabase() {
        viewModelScope.launch(Dispatchers.IO) {
            _isLoading.value = true
            try {
                // Cherche les séries dans la base M3U par catégorie
                val seriesKeywords = listOf("serie", "series", "saison", "season", "show", "tv show", "tvshow", "feuilleton")
                val allChannels = channelDao.getAllChannels()
                android.util.Log.d("SeriesVM", "Total channels in DB: ${allChannels.size}")
                
                // Matching is a case-insensitive substring test on the group title only, so a
                // group "TV Shows" lowercases to "tv shows" and matches "show".
                val seriesChannels = allChannels.filter { channel ->
                    seriesKeywords.any { keyword ->
                        channel.groupTitle.lowercase().contains(keyword)
                    }
                }
                android.util.Log.d("SeriesVM", "Series channels found: ${seriesChannels.size}")

                // Groupe par nom de série détecté
                val seriesMap = seriesChannels.groupBy { it.groupTitle }
                // Each distinct group title becomes one Serie whose id is the title's hashCode as
                // text, and whose plot counts its channels: a group of 12 gives "12 episodes".
                val seriesList = seriesMap.map { (groupTitle, channels) ->
                    Serie(
                        id = groupTitle.hashCode().toString(),
                        name = groupTitle,
                        coverUrl = channels.firstOrNull()?.logoUrl ?: "",
                        plot = "${channels.size} episodes",
                        genre = groupTitle
                    )
                }
                _series.value = seriesList

                // Si pas de séries dans M3U, tente Xtream
                if (seriesList.isEmpty()) {
                    android.util.Log.d("SeriesVM", "No M3U series, trying Xtream API...")
                    loadSeriesFromXtream()
                }
            } catch (e: Exception) {
                // If reading the database throws, Xtream is not tried and the list keeps its prior
                // value.
                android.util.Log.e("SeriesVM", "Error loading series from DB: ${e.message}", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    private suspend fun loadSeriesFromXtream() {
        val host = prefs.getString("xtream_url", "") ?: return
        val user = prefs.getString("xtream_user", "") ?: return
        val pass = prefs.getString("xtream_pass", "") ?: return

        // An empty password is allowed; a missing host or user stops the fallback silently.
        if (host.isEmpty() || user.isEmpty()) return

        try {
            val repo = XtreamRepository(host)
            _series.value = repo.getSeries(user, pass)
            android.util.Log.d("SeriesVM", "Xtream series loaded: ${_series.value.size}")
        } catch (e: Exception) {
            android.util.Log.e("SeriesVM", "Error loading series from Xtream: ${e.message}", e)
        }
    }

    fun loadSerieDetails(seriesId: String) {
        val host = prefs.getString("xtream_url", "") ?: return
        val user = prefs.getString("xtream_user", "") ?: return
        val pass = prefs.getString("xtream_pass", "") ?: return

        // Unlike the list loader, this checks for no empty credentials and launches on
        // viewModelScope's default dispatcher rather than IO.
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val repo = XtreamRepository(host)
                _selectedSerie.value = repo.getSeriesInfo(user, pass, seriesId)
            } catch (e: Exception) {
                android.util.Log.e("SeriesVM", "Error loading serie details: ${e.message}", e)
            } finally {
                _isLoading.value = false
            }
        }
    }
}
