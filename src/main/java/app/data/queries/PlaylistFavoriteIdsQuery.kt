/*
 * Looks up, through the channel DAO, the ids of favorite channels that belong to the one playlist
 * given at construction.
 */
package app.data.queries

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity

class PlaylistFavoriteIdsQuery(
    private val database: AppDatabase,
    private val playlist: PlaylistEntity,
) {
    suspend operator fun invoke(): List<String> =
        database.channelDao().getFavoriteIdsByPlaylist(playlist.id)
}
