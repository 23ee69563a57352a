/*
 * Holds the live TV screen's state as state flows: categories with counts, channels of the
 * selected category, the selected name and EPG programs. Creating the view model loads categories,
 * which selects the first entry when none is chosen, and selecting a group loads its channels.
 * Loads run on the IO dispatcher in viewModelScope, and each new channel load cancels the previous
 * one through channelsJob. Other classes in this package write the internal flows directly.
 */
package app.livetv

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.classify.toChannel
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.domain.model.EpgProgram
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LiveTvViewModel(application: Application) : AndroidViewModel(application) {
    val channelDao: ChannelDao = AppDatabase.getInstance(application).channelDao()
    val prefs: SharedPreferences = application.getSharedPreferences(
        "shine_player_prefs",
        Context.MODE_PRIVATE
    )
    /**
     * The shown list may be a search-filtered subset, while categoryItems keeps the full list from
     * the last load.
     */
    internal val _categoriesState = MutableStateFlow<List<GroupWithCount>>(emptyList())
    val categoriesState: StateFlow<List<GroupWithCount>> = _categoriesState

    internal val _channelsState = MutableStateFlow<List<Channel>>(emptyList())
    val channelsState: StateFlow<List<Channel>> = _channelsState

    private val _selectedGroup = MutableStateFlow("")
    val selectedGroup: StateFlow<String> = _selectedGroup

    private val _mapState = MutableStateFlow<Map<String, Any>>(emptyMap())

    /**
     * Null means no EPG load has finished yet, while an empty list means a load failed or found
     * nothing.
     */
    internal val _epgState = MutableStateFlow<List<EpgProgram>?>(null)
    val epgState: StateFlow<List<EpgProgram>?> = _epgState

    var categoryItems: List<GroupWithCount> = emptyList()
        private set

    /**
     * The running load of channelsState (group or search); the next load cancels it, so an older
     * query never overwrites a newer one.
     */
    @Volatile internal var channelsJob: Job? = null
    
    fun loadCategories() {
        viewModelScope.launch(Dispatchers.IO) {
            val allGroups = channelDao.getGroupCountsByType("LIVE")
            val hidden = prefs.getStringSet("hidden_categories", emptySet()) ?: emptySet()
            val orderStr = prefs.getString("category_order", "") ?: ""
            // An empty saved string means no custom order, since splitting it would yield one
            // empty name.
            val order = if (orderStr.isNotEmpty()) orderStr.split(",") else emptyList<String>()
            val filtered = allGroups.filter { it.groupTitle !in hidden }
            // The "Tout" count sums only the visible groups, while favorites and recents use their
            // own DAO counts.
            val totalCount = filtered.sumOf { it.count }
            val favCount = channelDao.getFavoritesCountByType("LIVE").toInt()
            val recentCount = channelDao.getRecentCountByType("LIVE").toInt()
            val items = mutableListOf<GroupWithCount>()
            items.add(GroupWithCount("📺 Tout", totalCount))
            items.add(GroupWithCount("⭐ Favoris", favCount))
            items.add(GroupWithCount("🕰 Récents", recentCount))
            // Groups follow the saved order first; the rest are appended after
            val sortedGroups = if (order.isNotEmpty()) {
                // Example: order "B,X,A" with groups A, B and C gives B, A, then C, and the
                // unknown name X is dropped by mapNotNull.
                order.mapNotNullTo(ArrayList()) { name -> filtered.find { it.groupTitle == name } }.apply {
                    addAll(filtered.filter { group -> group.groupTitle !in order })
                }
            } else {
                filtered.sortedBy { g -> g.groupTitle.uppercase() }
            }
            sortedGroups.forEach { gc -> items.add(GroupWithCount(gc.groupTitle, gc.count)) }
            categoryItems = items
            _categoriesState.value = items
            // The list always starts with the three fixed entries, so this selects "Tout" on the
            // first load, while no group is chosen yet.
            if (items.isNotEmpty() && _selectedGroup.value.isEmpty()) {
                selectGroup(items.first().name)
            }
        }
    }
    
    fun selectGroup(group: String) {
        _selectedGroup.value = group
        channelsJob?.cancel()
        channelsJob = viewModelScope.launch(Dispatchers.IO) {
            // Each of the three fixed names has its own query, "Tout" is capped at 200 channels,
            // and any other name is treated as a group title.
            val filtered = when (group) {
                "📺 Tout" -> channelDao.getChannelsByTypeLimited("LIVE", 200)
                "⭐ Favoris" -> channelDao.getFavoritesByType("LIVE")
                "🕰 Récents" -> channelDao.getRecentByType("LIVE")
                else -> channelDao.getChannelsByTypeAndGroup("LIVE", group)
            }
            _channelsState.value = filtered.map { it.toChannel() }
        }
    }
    
    init {
        loadCategories()
    }
}
