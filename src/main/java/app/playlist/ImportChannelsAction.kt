/*
 * Fetches live streams from an Xtream server with the given credentials and saves them as a
 * playlist. The network and database calls run on the IO dispatcher, and the status text is
 * updated between those steps.
 */
package app.playlist

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProfileActivity.importChannels(
        progressBar: ProgressBar,
        statusText: TextView,
        serverUrl: String,
        username: String,
        password: String,
        playlistName: String
    ) {
        progressBar.visibility = View.VISIBLE
        statusText.text = "Connecting..."
        statusText.visibility = View.VISIBLE

        try {
            val url = if (!serverUrl.endsWith("/")) "$serverUrl/" else serverUrl
            val repo = XtreamRepository(url)
            val channels = withContext(Dispatchers.IO) { repo.getLiveStreams(username, password) }

            // An empty result returns before anything is written to the database, and the dialog
            // stays open; the finally block still hides the progress bar.
            if (channels.isEmpty()) {
                statusText.text = "No channels found"
                return
            }

            statusText.text = "Saving ${channels.size} channels..."
            val db = AppDatabase.getInstance(this)
            withContext(Dispatchers.IO) {
                saveXtreamPlaylist(db, playlistName, url, username, password, channels)
            }

            statusText.text = "${channels.size} channels imported!"
            hideDialog()
            loadProfiles()
        } catch (e: Exception) {
            statusText.text = "Error: ${e.message}"
        } finally {
            progressBar.visibility = View.GONE
        }
    }
