/*
 * Fetches live streams from the Xtream repository with the stored credentials and passes its
 * result straight back.
 */
package app.playlist

import com.quanenor.app.data.remote.xtream.XtreamRepository

class LiveStreamFetcher(
    private val repository: XtreamRepository,
    private val username: String,
    private val password: String
) {
    suspend fun fetch() = repository.getLiveStreams(username, password)
}
