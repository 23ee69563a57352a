/*
 * Downloads an M3U playlist, parses it into channels and saves them as a new playlist, updating a
 * progress bar and status text at each stage. The download and the database writes run on the IO
 * dispatcher, while view updates stay on the caller's context, so execute should run in a
 * main-thread coroutine. Success reloads the activity's profiles and hides its dialog. If any
 * exception is thrown, its message is shown in the status view instead.
 */
package app.playlist

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.parser.M3uParser
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class ImportM3uJob(
    private val progressBar: ProgressBar,
    private val statusView: TextView,
    private val url: String,
    private val activity: ProfileActivity,
    private val playlistName: String,
) {
    suspend fun execute() {
        progressBar.visibility = View.VISIBLE
        statusView.text = "Downloading M3U..."
        statusView.visibility = View.VISIBLE
        try {
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C)")
                .build()
            val content = withContext(Dispatchers.IO) {
                DownloadM3uJob(httpClient, request).execute()
            }
            val channels = M3uParser.parse(content)
            // An empty parse result writes nothing to the database and leaves the dialog open.
            if (channels.isNotEmpty()) {
                statusView.text = "Saving ${channels.size} channels..."
                val db = AppDatabase.getInstance(activity)
                withContext(Dispatchers.IO) {
                    InsertM3uPlaylistJob(db, playlistName, url, channels).execute()
                }
                statusView.text = "${channels.size} channels imported!"
                activity.loadProfiles()
                activity.hideDialog()
            } else {
                statusView.text = "No channels found"
            }
        } catch (e: Exception) {
            statusView.text = "Error: ${e.message}"
        } finally {
            // Runs on every path, so the spinner hides even after an error or an empty result.
            progressBar.visibility = View.GONE
        }
    }
}
