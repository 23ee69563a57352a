/*
 * Fetches the short EPG for one stream from an Xtream server and formats the first programme as a
 * marker, a start-end time range and a title. It then hands that line to EpgNowUpdater. An empty
 * result, or any exception, leaves the overlay unchanged.
 */
package app.player

import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.presentation.player.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgLoader(private val serverUrl: String, private val username: String, private val password: String, private val streamId: String, private val activity: PlayerActivity) {
    suspend fun load() {
        try {
            val programs = XtreamRepository(serverUrl).getShortEpg(username, password, streamId)
            if (programs.isNotEmpty()) {
                val now = programs.firstOrNull()
                val epgText = buildString {
                    now?.let {
                        // Keep only the HH:mm part of the server timestamps
                        append("\u25B6 ${it.start.takeLast(8).take(5)} - ${it.end.takeLast(8).take(5)}  ${it.title}")
                    }
                }
                // Views must be touched on the main thread, so the update switches to
                // Dispatchers.Main.
                withContext(Dispatchers.Main) {
                    EpgNowUpdater(epgText, activity).update()
                }
            }
        } catch (e: Exception) {}
    }
}
