/*
 * Deletes the playlist's channels first, then the playlist row itself, both matched by the
 * playlist's id.
 */
package app.playlist

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity

suspend fun deletePlaylistData(db: AppDatabase, playlist: PlaylistEntity) {
        db.channelDao().deleteByPlaylist(playlist.id)
        db.playlistDao().delete(playlist.id)
    }
