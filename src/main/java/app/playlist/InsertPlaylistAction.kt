/*
 * Inserts a playlist row and returns whatever the playlist DAO's insert returns.
 */
package app.playlist

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity

suspend fun insertPlaylist(
        db: AppDatabase,
        playlist: PlaylistEntity
    ) = db.playlistDao().insert(
        playlist
    )
