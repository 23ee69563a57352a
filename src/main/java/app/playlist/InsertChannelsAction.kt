/*
 * Converts each channel into a channel entity tied to the playlist's id and inserts them all in
 * one call.
 */
package app.playlist

import app.classify.toChannelEntity
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.Channel

suspend fun insertChannels(db: AppDatabase, playlist: PlaylistEntity, channels: List<Channel>) {
        db.channelDao().insertAll(
            channels.map { it.toChannelEntity(playlist.id) }
        )
    }
