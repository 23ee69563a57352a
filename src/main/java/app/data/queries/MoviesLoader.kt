/*
 * Fetches movies from the Xtream repository with the playlist's stored username and password.
 */
package app.data.queries

import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.data.remote.xtream.XtreamRepository

suspend fun loadMovies(
    repository: XtreamRepository,
    playlist: PlaylistEntity
) =
    repository.getMovies(playlist.username, playlist.password)
