/*
 * Fetches the series list from the Xtream repository for the playlist given at construction. Each
 * invocation calls the repository's getSeries again.
 */
package app.data.queries

import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.domain.model.Serie

class SeriesFetcher(
    private val repository: XtreamRepository,
    private val playlist: PlaylistEntity,
) {
    /**
     * Uses the playlist's stored username and password.
     */
    suspend operator fun invoke(): List<Serie> =
        repository.getSeries(playlist.username, playlist.password)
}
