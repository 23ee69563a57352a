/*
 * Stores one M3U playlist row and then all of its channels. Each channel is linked to the row id
 * that the playlist insert returns.
 */
package app.playlist

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.Channel
import app.classify.toChannelEntity

class InsertChannelsCoroutine(
    private val database: AppDatabase,
    private val playlistName: String,
    private val sourceUrl: String,
    private val channels: List<Channel>
) {
    suspend fun insert() {
        val playlistDao = database.playlistDao()
        val playlist = PlaylistEntity(name = playlistName, url = sourceUrl, type = "M3U")
        // The returned id becomes the key on every channel, so the playlist has to be inserted
        // before any channel.
        val playlistId = playlistDao.insert(playlist)
        val channelDao = database.channelDao()
        // An empty channel list still leaves the new playlist row in place.
        val channelEntities = channels.map { it.toChannelEntity(playlistId) }
        channelDao.insertAll(channelEntities)
    }
}
