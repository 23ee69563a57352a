package app.player

import android.view.View
import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.presentation.player.IJKPlayerActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Shows the current programme's time span and title in the overlay EPG line.
suspend fun EpgFetchCoroutine(
    serverUrl: String,
    username: String,
    password: String,
    streamId: String,
    activity: IJKPlayerActivity,
) {
    try {
        val programs = XtreamRepository(serverUrl).getShortEpg(username, password, streamId)
        // An empty schedule leaves the overlay unchanged.
        if (programs.isNotEmpty()) {
            val now = programs.firstOrNull()
            val epgText = if (now != null) {
                val s = now.start.takeLast(8).take(5)
                val e = now.end.takeLast(8).take(5)
                "▶ $s - $e  ${now.title}"
            } else ""
            // View fields are written on the main thread; the fetch above runs in the caller's
            // context.
            withContext(Dispatchers.Main) {
                // A blank line is never shown, and a previously shown line is not cleared.
                if (epgText.isNotEmpty()) {
                    activity.overlayEpgNow.text       = epgText
                    activity.overlayEpgNow.visibility = View.VISIBLE
                }
            }
        }
    } catch (e: Exception) {
        // Cancellation goes on to the caller; other errors are ignored and the overlay is left
        // unchanged
        if (e is CancellationException) throw e
    }
}
