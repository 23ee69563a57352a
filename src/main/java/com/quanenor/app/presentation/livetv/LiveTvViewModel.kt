/*
 * Loads the channel groups and their channel counts from the local database, then exposes the
 * channels of the selected group. On creation, loadGroups builds the group list with a leading
 * "Toutes" entry that carries the overall total, publishes it, and then selects that entry through
 * selectGroup. selectGroup updates selectedGroup at once and replaces any running channel query
 * with a new one whose result fills channels.
 */
package com.quanenor.app.presentation.livetv

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quanenor.app.core.utils.toDomain
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.domain.model.Channel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LiveTvViewModel(application: Application) : AndroidViewModel(application) {

    private val channelDao: ChannelDao = AppDatabase.getInstance(application).channelDao()

    private val _groups = MutableStateFlow<List<GroupInfo>>(emptyList())
    val groups: StateFlow<List<GroupInfo>> = _groups

    private val _channels = MutableStateFlow<List<Channel>>(emptyList())
    val channels: StateFlow<List<Channel>> = _channels

    private val _selectedGroup = MutableStateFlow("")
    val selectedGroup: StateFlow<String> = _selectedGroup

    private val _totalCount = MutableStateFlow(0)
    val totalCount: StateFlow<Int> = _totalCount

    /**
     * Holds the latest channel query so that the next selectGroup call can cancel it.
     */
    private var channelsJob: Job? = null

    init {
        loadGroups()
    }

    private fun loadGroups() {
        viewModelScope.launch {
            val groupNames = channelDao.getAllGroupsOrdered()
            val total = channelDao.getTotalChannelCount()
            _totalCount.value = total
            // The "Toutes" entry comes first and carries the overall total from
            // getTotalChannelCount, not the count of any single group. selectGroup matches this
            // same string to load every channel.
            val groupInfoList = mutableListOf(GroupInfo("Toutes", total))
            for (name in groupNames) {
                // Each group gets its own count query, and these run one after another, so load
                // time grows with the number of groups.
                val count = channelDao.getCountByGroup(name)
                groupInfoList.add(GroupInfo(name, count))
            }
            _groups.value = groupInfoList
            if (groupInfoList.isNotEmpty()) {
                selectGroup("Toutes")
            }
        }
    }

    fun selectGroup(group: String) {
        // Set before the query runs, so selectedGroup can lead channels until loading ends. The
        // previous group's query is cancelled, so it cannot overwrite this group's channels.
        _selectedGroup.value = group
        channelsJob?.cancel()
        channelsJob = viewModelScope.launch {
            val entities = if (group == "Toutes") {
                channelDao.getAllChannels()
            } else {
                channelDao.getChannelsByGroupOrdered(group)
            }
            // channels keeps the previous list until this query returns and its entities are
            // mapped to domain channels.
            _channels.value = entities.map { it.toDomain() }
        }
    }
}
