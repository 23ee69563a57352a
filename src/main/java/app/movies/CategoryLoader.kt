/*
 * Builds the movie category list. It reads per-group counts for MOVIE rows, drops groups named in
 * the hidden_categories preference and reorders the rest by the comma-separated category_order
 * preference. It then puts three pinned entries in front and stores the list both in lastValue,
 * which the search watcher filters, and in allMovies. If no category is selected yet it selects
 * the first entry; otherwise it clears the loading flag here.
 */
package app.movies

import android.util.Log
import app.livetv.GroupWithCount

suspend fun MoviesViewModel.categoryLoader() {
    loadingState.value = true
    try {
        val categoryCounts = channelDao.getGroupCountsByType("MOVIE")
        val hiddenSet = prefs.getStringSet("hidden_categories", emptySet())
            ?: emptySet()
        val orderStr = prefs.getString("category_order", "") ?: ""
        // The length check matters because splitting an empty string gives one empty name rather
        // than an empty list.
        val order = if (orderStr.length > 0) {
            orderStr.split(",")
        } else {
            emptyList()
        }
        val visibleCategories = categoryCounts.filter { gc ->
            !hiddenSet.contains(gc.groupTitle)
        }
        // Categories named in the saved order come first, the rest keep their place after them
        val orderedCategories = if (order.isNotEmpty()) {
            // Example: order "B,X,A" with visible A, B, C gives ordered [B, A] and remaining [C],
            // so the result is B, A, C; X is dropped because no visible group has that name.
            val ordered = order.mapNotNull { orderedName ->
                visibleCategories.find { gc ->
                    gc.groupTitle == orderedName
                }
            }
            val remaining = visibleCategories.filter { gc ->
                !order.contains(gc.groupTitle)
            }
            ordered + remaining
        } else {
            visibleCategories
        }
        // The total covers only visible groups, so hidden categories do not count toward the
        // pinned all entry.
        val totalCount = visibleCategories.sumOf {
            it.count
        }
        val favCount = channelDao.getFavoritesCountByType("MOVIE")
        val recentCount = channelDao.getRecentCountByType("MOVIE")
        val list = ArrayList<GroupWithCount>().apply {
            // These three names must match exactly the strings MoviesSearchWatcher keeps pinned
            // while filtering.
            add(GroupWithCount("\uD83C\uDFAC Tout", totalCount))
            add(GroupWithCount("\u2B50 Favoris", favCount))
            add(GroupWithCount("\uD83D\uDD70 R\u00e9cents", recentCount))
            orderedCategories.forEach { gc ->
                add(GroupWithCount(gc.groupTitle, gc.count))
            }
        }
        lastValue = list
        allMovies.value = list
        // An empty categoryState means nothing is chosen yet, so the first pinned entry gets
        // selected.
        if (!list.isEmpty() && categoryState.value.length == 0) {
            selectCategory(
                list.first().name,
            )
        } else {
            loadingState.value = false
        }
    } catch (exception: Exception) {
        // On failure, lastValue and allMovies keep whatever they held before.
        Log.e("MoviesVM", "Error: ${exception.message}", exception)
        loadingState.value = false
    }
}
