/*
 * Asks the channel DAO to delete the channels stored under the given playlist's id, run as a
 * suspend call.
 */
package app.data.queries

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity

class DeletePlaylistChannels(private val database: AppDatabase, private val playlist: PlaylistEntity) {
    suspend operator fun invoke() {
        database.channelDao().deleteByPlaylist(playlist.id)
    }
}
