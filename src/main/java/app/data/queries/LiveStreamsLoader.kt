/*
 * Fetches live streams from the Xtream repository with the playlist's stored username and
 * password.
 */
package app.data.queries

import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.data.remote.xtream.XtreamRepository

suspend fun loadLiveStreams(
    repository: XtreamRepository,
    playlist: PlaylistEntity
) =
    repository.getLiveStreams(playlist.username, playlist.password)
