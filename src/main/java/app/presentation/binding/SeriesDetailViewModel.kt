/*
 * Loads one series' detail into a state flow. It uses the Xtream server when credentials are saved
 * and otherwise builds the detail from fields the caller already has. Each load runs on the IO
 * dispatcher, clears any earlier error and sets the loading flag for the duration of the work.
 * Whatever happens, detail ends up non-null: server data merged with the caller's values, or a
 * basic Serie built from them. This holds even when the request throws, in which case the message
 * also goes to error.
 */
package app.presentation.binding

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.domain.model.Serie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SeriesDetailViewModel(
  application: Application
) : AndroidViewModel(application) {

  private val prefs: SharedPreferences = application.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)

  private val _detail = MutableStateFlow<Serie?>(null)
  val detail: StateFlow<Serie?> = _detail

  private val _loading = MutableStateFlow(false)

  private val _error = MutableStateFlow<String?>(null)
  val error: StateFlow<String?> = _error

  fun loadSeriesDetail(seriesId: String, name: String, coverUrl: String, genre: String, plot: String) {
    viewModelScope.launch(Dispatchers.IO) {
      // Only the fallback Serie uses this placeholder. The merge with server data keeps the raw
      // plot argument, so an empty server plot combined with an empty argument stays empty.
      val effectivePlot = if (plot.isNotEmpty()) plot else "Aucun detail disponible"

      _loading.value = true
      _error.value = null

      try {
        val url = prefs.getString("xtream_url", "") ?: ""
        val user = prefs.getString("xtream_user", "") ?: ""
        val pass = prefs.getString("xtream_pass", "") ?: ""

        // Any blank credential skips the network call entirely; for example, a saved URL with no
        // password shows only basic info.
        if (url.isNotEmpty() && user.isNotEmpty() && pass.isNotEmpty()) {
          android.util.Log.d("SeriesDetail", "Loading details for series $seriesId from Xtream...")
          val repo = XtreamRepository(url)
          val detail = repo.getSeriesInfo(user, pass, seriesId)

          android.util.Log.d("SeriesDetail", "Got serie: name=${detail.name}, seasons=${detail.seasons.size}, episodes=${detail.seasons.sumOf { it.episodes.size }}")

          // Fields missing from the server response fall back to the values passed in.
          _detail.value = detail.copy(
            name = detail.name.ifEmpty { name },
            coverUrl = detail.coverUrl.ifEmpty { coverUrl },
            genre = detail.genre.ifEmpty { genre },
            plot = detail.plot.ifEmpty { plot }
          )
        } else {
          android.util.Log.d("SeriesDetail", "No Xtream credentials, showing basic info")
          _detail.value = Serie(
            id = seriesId,
            name = name,
            coverUrl = coverUrl,
            plot = effectivePlot,
            genre = genre
          )
        }
      } catch (e: Exception) {
        android.util.Log.e("SeriesDetail", "Error loading serie: ${e.message}", e)
        _error.value = e.message
        // The error is published before detail, so an observer reading both sees the message
        // alongside the fallback detail.
        _detail.value = Serie(
          id = seriesId,
          name = name,
          coverUrl = coverUrl,
          plot = effectivePlot,
          genre = genre
        )
      } finally {
        _loading.value = false
      }
    }
  }
}
