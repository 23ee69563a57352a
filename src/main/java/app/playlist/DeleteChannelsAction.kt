/*
 * Removes every channel row stored under the given playlist's id; the playlist row itself stays.
 */
package app.playlist

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity

suspend fun deleteChannels(db: AppDatabase, playlist: PlaylistEntity) {
        db.channelDao().deleteByPlaylist(playlist.id)
    }
