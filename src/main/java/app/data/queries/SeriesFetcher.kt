package app.data.queries

import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.data.remote.xtream.XtreamRepository

class SeriesFetcher(
    private val repository: XtreamRepository,
    private val playlist: PlaylistEntity,
) {
    /**
     * Uses the playlist's stored username and password; items come back untyped, so callers must
     * cast.
     */
    suspend operator fun invoke(): List<Any?> =
        repository.getSeries(playlist.username, playlist.password)
}
