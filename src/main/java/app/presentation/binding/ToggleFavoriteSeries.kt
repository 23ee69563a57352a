package app.presentation.binding

import android.util.Log

suspend fun SeriesViewModel.toggleFavoriteSeries(channelId: String) {
    try {
        // Try the prefixed id first, then fall back to the raw id.
        val prefixed = "series_$channelId"
        // Serie ids have "series_" stripped, so re-adding it finds the stored row. The raw id
        // covers rows stored without it.
        val channel = channelDao.getById(prefixed) ?: channelDao.getById(channelId)
        if (channel == null) {
            Log.w("SeriesVM", "toggleFavorite: channel not found id=$channelId (tried $prefixed too)")
            seriesEvents.tryEmit(null)
            return
        }
        val newFav = !channel.isFavorite
        channelDao.setFavorite(channel.id, newFav)
        Log.i("SeriesVM", "toggleFavorite: ${channel.id} -> $newFav")
        seriesEvents.tryEmit(newFav)
        // Reload the current category and the category list.
        selectCategory(selectedCategory.value)
        loadCategories()
    } catch (e: Exception) {
        Log.e("SeriesVM", "Error toggling favorite: ${e.message}", e)
        seriesEvents.tryEmit(null)
    }
}
