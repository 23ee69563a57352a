/*
 * Filters the live TV screen as the user types. Mode 0 narrows the in-memory category list, and
 * any other mode searches channels by name in the database. A blank query restores the full
 * category list or reloads the selected group. The watcher writes straight into the view model's
 * internal state flows and channel job.
 */
package app.livetv

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.viewModelScope
import app.classify.toChannel
import com.quanenor.app.presentation.livetv.LiveTvFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchTextWatcher(val fragment: LiveTvFragment, val mode: Int) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    
    override fun afterTextChanged(s: Editable?) {
        if (mode == 0) {
            val query = s?.toString() ?: ""
            if (query.isBlank()) {
                // categoryItems holds the last full list built by loadCategories, so clearing the
                // query needs no database call.
                fragment.viewModel._categoriesState.value = fragment.viewModel.categoryItems
            } else {
                // The fixed entries always stay visible while filtering
                val items = fragment.viewModel.categoryItems.filter { item ->
                    item.name == "📺 Tout" || item.name == "⭐ Favoris" || item.name == "🕰 Récents" || item.name.lowercase().contains(
                        query.lowercase(),
                        false
                    )
                }
                // Example: query "sport" keeps the three fixed entries plus any group whose
                // lowercased name contains "sport", such as "SPORTS HD".
                fragment.viewModel._categoriesState.value = items
            }
        } else {
            val query = s?.toString() ?: ""
            if (query.isBlank()) {
                // Reselecting the current group cancels a running search and reloads that group's
                // channels.
                fragment.viewModel.selectGroup(fragment.viewModel.selectedGroup.value)
            } else {
                // The query runs on the IO dispatcher because the database call must stay off the
                // main thread. It replaces any channel load still running.
                fragment.viewModel.channelsJob?.cancel()
                fragment.viewModel.channelsJob = fragment.viewModel.viewModelScope.launch(Dispatchers.IO) {
                    val results = fragment.viewModel.channelDao.searchByNameAndType(query,
                        "LIVE"
                    ).map { channel -> channel.toChannel() }
                    fragment.viewModel._channelsState.value = results
                }
            }
        }
    }
}
