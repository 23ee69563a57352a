/*
 * Inserts a playlist row of type M3U, then inserts every channel tagged with the id that insert
 * returned, so the playlist must be written first.
 */
package app.playlist

import app.classify.toChannelEntity
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.Channel

class InsertM3uPlaylistJob(
    private val database: AppDatabase,
    private val name: String,
    private val url: String,
    private val channels: List<Channel>,
) {
    suspend fun execute() {
        val playlistId = database.playlistDao().insert(
            PlaylistEntity(
                name = name,
                url = url,
                type = "M3U",
            ),
        )
        // An empty channel list still leaves the playlist row in place.
        database.channelDao().insertAll(
            channels.map { it.toChannelEntity(playlistId) },
        )
    }
}
