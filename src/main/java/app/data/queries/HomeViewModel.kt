/*
 * Builds the home screen's channel rows and counts from the database and exposes them as state
 * flows. refreshHomeData first publishes the total and per-type counts. Then, if any channel
 * exists, it assembles a favourites row, a recents row and one row per group in the DAO's order,
 * and publishes the whole list at once. isLoading is true for the length of each refresh. The init
 * block starts the first refresh on viewModelScope.
 */
package app.data.queries

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.classify.toChannel
import com.quanenor.app.data.local.database.AppDatabase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val channelDao = AppDatabase.getInstance(application).channelDao()

    /**
     * Assigned only at the end of a refresh or on the empty case, so collectors never see a partly
     * built list.
     */
    val state = MutableStateFlow<List<HomeRow>>(emptyList())

    // Compteurs exposés publiquement
    val totalCountFlow = MutableStateFlow(0)
    val liveCountFlow = MutableStateFlow(0)
    val moviesCountFlow = MutableStateFlow(0)
    val seriesCountFlow = MutableStateFlow(0)
    /**
     * Starts true so the first screen shows loading before init's refresh finishes.
     */
    val isLoading = MutableStateFlow(true)

    /**
     * Loads once at construction; the playlist sync calls refreshHomeData again after a reload.
     */
    init {
        viewModelScope.launch { refreshHomeData() }
    }

    suspend fun refreshHomeData() {
            isLoading.value = true
            val newRows = mutableListOf<HomeRow>()

            // Counts are published before the empty check, so the count views still drop to zero
            // when the database has no channels.
            val total = channelDao.getTotalChannelCount()
            totalCountFlow.value = total
            liveCountFlow.value = channelDao.getCountByType("LIVE")
            moviesCountFlow.value = channelDao.getCountByType("MOVIE")
            seriesCountFlow.value = channelDao.getCountByType("SERIES")

            // With no channels, all row queries are skipped and the rows are cleared.
            if (total == 0) {
                state.value = emptyList()
                isLoading.value = false
                return
            }

            // ── Row 1 : Favoris ──────────────────────────────────────────
            val favorites = channelDao.getFavorites().map { it.toChannel() }
            if (favorites.isNotEmpty()) {
                newRows.add(HomeRow("⭐  Favoris", favorites, ""))
            }

            // ── Row 2 : Récents ──────────────────────────────────────────
            val recentLive  = channelDao.getRecentByType("LIVE").map   { it.toChannel() }
            val recentMov   = channelDao.getRecentByType("MOVIE").map  { it.toChannel() }
            val recentSer   = channelDao.getRecentByType("SERIES").map { it.toChannel() }
            // The three recent lists are merged, ordered newest lastWatched first and cut to 20;
            // for example, 15 live plus 10 movies yield the 20 most recent of those 25.
            val recents = (recentLive + recentMov + recentSer)
                .sortedByDescending { it.lastWatched }
                .take(20)
            if (recents.isNotEmpty()) {
                newRows.add(HomeRow("🕐  Récents", recents, ""))
            }

            // ── Rows group-title triés par order ─────────────────────────
            val groups = channelDao.getAllGroupsOrdered()
            // Each group costs one more query; a group whose fetch comes back empty adds no row.
            groups.forEach { groupTitle ->
                val channels = channelDao
                    .getChannelsByGroupOrdered(groupTitle)
                    .take(20)
                    .map { it.toChannel() }
                if (channels.isNotEmpty()) {
                    newRows.add(HomeRow(title = groupTitle, groupName = groupTitle, channels = channels))
                }
            }

            // Rows appear in a fixed order: favourites, recents, then groups.
            state.value = newRows
            isLoading.value = false
    }
}
