/*
 * Builds the series category list from the DAO's per-group counts, drops groups named in the
 * hidden_categories preference and orders the rest by the saved category_order string. Three fixed
 * entries come first: the total count of the visible groups, the favorites count and the recent
 * count. The result is stored in both cachedSeries and categories, and the loading flag is raised
 * at the start.
 */
package app.presentation.binding

import android.util.Log
import app.livetv.GroupWithCount

class SeriesCategoryLoader(
    private val viewModel: SeriesViewModel
) {
    suspend fun load() {
        viewModel.loading.value = true
        try {
            val allGroups = viewModel.channelDao.getGroupCountsByType("SERIES")
            val hiddenSet = viewModel.prefs.getStringSet(
                "hidden_categories",
                emptySet()
            ) ?: emptySet()
            val orderStr = viewModel.prefs.getString("category_order", "") ?: ""
            // The guard is needed because splitting an empty string yields one empty name rather
            // than no names.
            val savedOrder = if (orderStr.isNotEmpty()) orderStr.split(",") else emptyList()

            val visibleGroups = allGroups.filter { !hiddenSet.contains(it.groupTitle) }

            val totalCount = visibleGroups.sumOf { it.count }
            val favCount = viewModel.channelDao.getFavoritesCountByType("SERIES")
            val recentCount = viewModel.channelDao.getRecentCountByType("SERIES")

            val list = mutableListOf<GroupWithCount>()
            list.add(GroupWithCount("\ud83d\udcfa Tout", totalCount))
            list.add(GroupWithCount("\u2b50 Favoris", favCount))
            list.add(GroupWithCount("\ud83d\udd70 R\u00e9cents", recentCount))

            // Saved order first, then any groups not mentioned in it
            val orderedGroups = if (savedOrder.isNotEmpty()) {
                // Names in the saved order that match no visible group are dropped; for example,
                // order "B,X,A" over groups A, B and C gives B, A and then C.
                val ordered = savedOrder.mapNotNull { name ->
                    visibleGroups.find { it.groupTitle == name }
                }
                val remaining = visibleGroups.filter { !savedOrder.contains(it.groupTitle) }
                ordered + remaining
            } else {
                visibleGroups
            }
            orderedGroups.forEach { g -> list.add(GroupWithCount(g.groupTitle, g.count)) }

            viewModel.cachedSeries = list
            viewModel.categories.value = list
            // The list always holds the three fixed entries, so this branch depends only on no
            // category being selected yet, and in that case loading is left true here.
            if (list.isNotEmpty() && viewModel.selectedCategory.value.isEmpty()) {
                viewModel.selectCategory(list.first().name)
            } else {
                viewModel.loading.value = false
            }
        } catch (e: Exception) {
            Log.e("SeriesVM", "Error: ${e.message}", e)
            viewModel.loading.value = false
        }
    }
}
