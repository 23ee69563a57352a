/*
 * Converts channels to entities keyed to the playlist id and inserts them in DAO batches of up to
 * 500, so 1,200 channels make three calls.
 */
package app.data.queries

import app.classify.toChannelEntity
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.Channel

suspend fun insertChannels(
    database: AppDatabase,
    playlist: PlaylistEntity,
    channels: List<Channel>
) {
    // Each batch is inserted with its own DAO call.
    channels.chunked(500).forEach { batch ->
        database.channelDao().insertAll(
            batch.map { it.toChannelEntity(playlist.id) }
        )
    }
}
