/*
 * Waits 500 ms, then looks up channelId in the channel adapter's current list; if found, it
 * becomes the selected channel and is previewed, otherwise only a log line is written.
 */
package app.livetv

import android.util.Log
import com.quanenor.app.presentation.livetv.LiveTvFragment
import kotlinx.coroutines.delay

class ResumePreviewTask(
    private val fragment: LiveTvFragment,
    private val channelId: String,
) {
    suspend fun run() {
        delay(500)
        val channels = fragment.channelAdapter.currentList
        val ch = channels
            .find { it.id == channelId }
        Log.i("LiveTV", "onResume preview: ch.size=${channels.size} found=${ch != null}")
        if (ch != null) {
            fragment.selectedChannel = ch
            fragment.showPreview(ch)
        }
    }
}
