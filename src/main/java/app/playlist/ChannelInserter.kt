/*
 * Saves a playlist's channels to the local database.
 */
package app.playlist

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.Channel
import app.classify.toChannelEntity

class ChannelInserter(
    private val database: AppDatabase,
    private val playlist: PlaylistEntity,
    private val channels: List<Channel>
) {
    suspend fun insert() {
        // The whole list is mapped to entities carrying playlist.id first, then written by one
        // insertAll call.
        database.channelDao().insertAll(channels.map { it.toChannelEntity(playlist.id) })
    }
}
