/*
 * Converts every channel to an entity for the playlist and inserts the whole list with one DAO
 * call, with no batching.
 */
package app.data.queries

import app.classify.toChannelEntity
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.Channel

suspend fun insertChannelList(
    database: AppDatabase,
    playlist: PlaylistEntity,
    channels: List<Channel>
) {
    database.channelDao().insertAll(
        channels.map { it.toChannelEntity(playlist.id) }
    )
}
