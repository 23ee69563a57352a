/*
 * Passes the given credentials straight to the repository's live-stream call and returns its
 * channel list unchanged.
 */
package app.playlist

import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.domain.model.Channel

internal suspend fun fetchXtreamLiveStreams(
    xtreamRepo: XtreamRepository,
    username: String,
    password: String
): List<Channel> {
    return xtreamRepo.getLiveStreams(username, password)
}
