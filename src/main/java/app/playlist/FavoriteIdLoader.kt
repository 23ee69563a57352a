/*
 * Asks the channel DAO for the favorite ids stored under this playlist's id and returns the DAO's
 * result unchanged.
 */
package app.playlist

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity

class FavoriteIdLoader(
    private val database: AppDatabase,
    private val playlist: PlaylistEntity
) {
    suspend fun loadFavoriteIds() = database.channelDao().getFavoriteIdsByPlaylist(playlist.id)
}
