/*
 * Saves an Xtream playlist row holding the URL and credentials, then maps each channel to an
 * entity carrying the id that insert returned and inserts them all in one batch call. The playlist
 * insert must run first, since its id links every channel.
 */
package app.playlist

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.Channel
import app.classify.toChannelEntity

internal suspend fun saveXtreamPlaylist(
    database: AppDatabase,
    name: String,
    url: String,
    username: String,
    password: String,
    channels: List<Channel>
) {
    val playlist = PlaylistEntity(
        name = name,
        url = url,
        type = "XTREAM",
        username = username,
        password = password
    )
    val playlistId = database.playlistDao().insert(playlist)
    val channelEntities = channels.map { it.toChannelEntity(playlistId) }
    database.channelDao().insertAll(channelEntities)
}
