/*
 * Loads one playlist by id and passes on the DAO's nullable result unchanged.
 */
package app.data.queries

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity

suspend fun loadPlaylistById(database: AppDatabase, playlistId: Long): PlaylistEntity? =
    database.playlistDao().getPlaylistById(playlistId)
