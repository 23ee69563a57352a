package app.data.queries

import com.quanenor.app.data.local.database.AppDatabase

/**
 * Each batch of channel ids goes to the DAO as is.
 */
suspend fun restoreFavorites(
    database: AppDatabase,
    favorites: List<String>
) {
    // Each batch is restored with its own DAO call.
    favorites.chunked(500).forEach { batch ->
        database.channelDao().restoreFavorites(batch)
    }
}
