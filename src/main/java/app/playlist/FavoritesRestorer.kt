package app.playlist

import com.quanenor.app.data.local.database.AppDatabase

class FavoritesRestorer(
    private val favoriteIds: List<String>,
    private val database: AppDatabase
) {
    // Restores the favorites one batch at a time.
    suspend fun restore() {
        // Each batch is its own DAO call, so a throw skips the later batches.
        favoriteIds.chunked(500).forEach { batch ->
            database.channelDao().restoreFavorites(batch)
        }
    }
}
