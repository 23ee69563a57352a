/*
 * Performs the same two-step write as the M3U insert, but the playlist row has type XTREAM and
 * also stores the username and password.
 */
package app.playlist

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.Channel
import app.classify.toChannelEntity

class InsertXtreamPlaylistJob(
    private val database: AppDatabase,
    private val name: String,
    private val url: String,
    private val username: String,
    private val password: String,
    private val channels: List<Channel>,
) {
    suspend fun execute() {
        val playlistId = database.playlistDao().insert(
            PlaylistEntity(
                name = name,
                url = url,
                type = "XTREAM",
                username = username,
                password = password,
            ),
        )
        // Each channel is linked through the id returned by the playlist insert above, so the
        // order of the two writes matters.
        database.channelDao().insertAll(
            channels.map { it.toChannelEntity(playlistId) },
        )
    }
}
