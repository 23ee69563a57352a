/*
 * Passes the username and password to the repository's live-stream lookup and returns its result
 * unchanged.
 */
package app.playlist

import com.quanenor.app.data.remote.xtream.XtreamRepository

class LoadLiveStreamsJob(
    private val repository: XtreamRepository,
    private val username: String,
    private val password: String,
) {
    suspend fun execute() = repository.getLiveStreams(username, password)
}
