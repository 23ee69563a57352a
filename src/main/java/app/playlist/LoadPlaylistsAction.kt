/*
 * Returns every stored playlist as read through the playlist DAO.
 */
package app.playlist

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity

suspend fun loadPlaylists(db: AppDatabase): List<PlaylistEntity> {
        return db.playlistDao().getAllPlaylists()
    }
