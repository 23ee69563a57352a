package app.playlist

import collections.ListUtils
import com.quanenor.app.data.local.database.AppDatabase

class FavoritesRestorer(
    private val favoriteIds: List<Long>,
    private val database: AppDatabase
) {
    // Restores the favorites one batch at a time.
    suspend fun restore() {
        // Each batch is its own DAO call, so a throw skips the later batches.
        ListUtils.batches(favoriteIds).forEach { batch ->
            database.channelDao().restoreFavorites(batch)
        }
    }
}
