/*
 * Fetches EPG programs for one channel from an Xtream server and publishes them to the view
 * model's EPG state. The short and full listings are requested in turn, and each failure is logged
 * and treated as empty, so one failing source does not stop the other. Any other exception sets
 * the state to an empty list rather than leaving it null.
 */
package app.livetv

import android.util.Log
import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.domain.model.Channel

class LoadEpgCoroutine(
    val serverUrl: String,
    val channel: Channel,
    val username: String,
    val password: String,
    val viewModel: LiveTvViewModel
) {
    suspend operator fun invoke() {
        try {
            val xtream = XtreamRepository(serverUrl)
            Log.d(
                "EPG",
                "Loading EPG for channel ${channel.id} (${channel.name})"
            )
            val shortEpg = try {
                xtream.getShortEpg(username, password, channel.id)
            } catch (e: Exception) {
                Log.e("EPG", "ShortEpg failed: ${e.message}")
                emptyList()
            }
            Log.d("EPG", "ShortEpg returned ${shortEpg.size} programs")
            // When both sizes are equal, including both empty, the short listing is the one
            // published.
            val fullEpg = try {
                xtream.getFullEpg(username, password, channel.id)
            } catch (e: Exception) {
                Log.w("EPG", "FullEpg failed: ${e.message}")
                emptyList()
            }
            Log.d(
                "EPG",
                "FullEpg returned ${fullEpg.size} programs"
            )
            // Keep whichever source returned more programs
            viewModel._epgState.value = (if (fullEpg.size > shortEpg.size) fullEpg else shortEpg)
        } catch (e: Exception) {
            Log.e("EPG", "EPG loading failed: ${e.message}")
            viewModel._epgState.value = emptyList()
        }
    }
}
