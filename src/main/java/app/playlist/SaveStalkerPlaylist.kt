package app.playlist

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity

internal suspend fun saveStalkerPlaylist(
    database: AppDatabase,
    name: String,
    portalUrl: String,
    macAddress: String
): Long {
    // Only the MAC is kept as a credential. Username and password stay empty.
    val playlist = PlaylistEntity(
        name = name,
        url = portalUrl,
        type = "STALKER",
        macAddress = macAddress
    )
    // No channels are stored for this type, only the playlist row.
    return database.playlistDao().insert(playlist)
}
