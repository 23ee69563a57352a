/*
 * Holds the series screen's state in flows: the category list, the series of the chosen category,
 * a loading flag and a one-slot stream of favorite-toggle results. Building the view model starts
 * a category load on the IO dispatcher through SeriesCategoryLoader, which is handed the view
 * model itself. selectCategory records the choice, reads SERIES rows from the channel DAO and
 * publishes them as Serie objects. The DAO and mutable flows stay public because extension
 * functions such as toggleFavoriteSeries cannot reach private members.
 */
package app.presentation.binding

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.livetv.GroupWithCount
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.domain.model.Serie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.regex.Pattern

class SeriesViewModel(application: Application) : AndroidViewModel(application) {
    val channelDao: ChannelDao = AppDatabase.getInstance(application).channelDao()
    val prefs: SharedPreferences = application.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)

    val categories = MutableStateFlow<List<GroupWithCount>>(emptyList())
    val categoriesState: StateFlow<List<GroupWithCount>> = categories
    /**
     * The full category list of the last load, restored when the category filter is cleared.
     */
    var cachedSeries: List<GroupWithCount> = emptyList()
    val seriesList = MutableStateFlow<List<Serie>>(emptyList())
    val seriesListState: StateFlow<List<Serie>> = seriesList
    val selectedCategory = MutableStateFlow("")
    val selectedCategoryState: StateFlow<String> = selectedCategory
    val loading = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> = loading
    /**
     * One buffer slot lets the non-suspending tryEmit succeed while a collector is still busy;
     * with no replay, a value emitted when nothing collects is lost. true or false carries the new
     * favorite state, null a failure.
     */
    val seriesEvents = MutableSharedFlow<Boolean?>(extraBufferCapacity = 1)
    val seriesEventsFlow: SharedFlow<Boolean?> = seriesEvents

    private var allChannelsSeries: List<ChannelEntity> = emptyList()

    companion object {
        // Matches "| FR | ..." at the start of a name
        private val PREFIX_PIPE = Pattern.compile("^\\|[^|]+\\|\\s*")
        // Matches numeric prefix like "0765 " at the start
        private val PREFIX_NUM = Pattern.compile("^\\d+\\s+")
        // For "| FR | 0765 Dark " the pipe prefix goes first, leaving "0765 Dark ", then the
        // number, giving "Dark". For "0765 | FR | X" only the number is removed, leaving "| FR |
        // X".
        fun cleanName(raw: String): String {
            var name = PREFIX_PIPE.matcher(raw).replaceAll("")
            name = PREFIX_NUM.matcher(name).replaceAll("")
            return name.trim()
        }
    }

    init {
        loadCategories()
    }

    /**
     * Each call starts a new coroutine; earlier loads are not cancelled.
     */
    fun loadCategories() {
        viewModelScope.launch(Dispatchers.IO) {
            SeriesCategoryLoader(this@SeriesViewModel).load()
        }
    }

    /**
     * The choice is set on the caller's thread at once; the list updates later.
     */
    fun selectCategory(category: String) {
        selectedCategory.value = category
        viewModelScope.launch(Dispatchers.IO) {
            loading.value = true
            try {
                // The three labels must match exactly; any other string is treated as a group
                // title, and "📺 Tout" returns at most 200 rows.
                val channels = when (category) {
                    "⭐ Favoris" -> channelDao.getFavoritesByType("SERIES")
                    "🕰 Récents" -> channelDao.getRecentByType("SERIES")
                    "📺 Tout" -> channelDao.getChannelsByTypeLimited("SERIES", 200)
                    else -> channelDao.getChannelsByTypeAndGroup("SERIES", category)
                }
                // Keep the real stream id (strip the "series_" prefix).
                // Clean name: strip any "| XX |" prefix BEFORE using in UI
                seriesList.value = channels
                    .map { ch ->
                        Serie(
                            id = ch.id.removePrefix("series_"),
                            name = cleanName(ch.name),
                            coverUrl = ch.logoUrl,
                            plot = "",
                            genre = ch.groupTitle
                        )
                    }
                    .sortedBy { it.name }
            } catch (e: Exception) {
                // On failure the previous series list stays as it was.
                Log.e("SeriesVM", "Error: ${e.message}", e)
            } finally {
                // Runs on success and failure alike, so loading is cleared either way.
                loading.value = false
            }
        }
    }
}
