/*
 * Connects to an Xtream server, fetches its live streams, and stores them under a new playlist
 * row, updating the activity's status text at each stage. Fetching and saving each run on the IO
 * dispatcher, and an empty result stops before anything is written.
 */
package app.playlist

import android.view.View
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.presentation.profile.AddProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Import an Xtream Codes playlist.
 */
suspend fun AddProfileActivity.importXtreamPlaylist(
    url: String,
    username: String,
    password: String,
    name: String
) {
    progressBar.visibility = View.VISIBLE
    statusText.text = getString(R.string.connecting_xtream)

    try {
        // Appends a slash only when it is missing, so "…/api" becomes "…/api/" while "…/api/"
        // stays as is. This form is used both as the repository base and as the stored URL.
        val baseUrl = if (!url.endsWith("/")) "$url/" else url
        val xtreamRepo = XtreamRepository(baseUrl)

        val channels = withContext(Dispatchers.IO) {
            fetchXtreamLiveStreams(xtreamRepo, username, password)
        }

        if (channels.isEmpty()) {
            statusText.text = getString(R.string.no_channels_found)
            return
        }

        statusText.text = getString(R.string.parsing_channels, channels.size)

        val database = AppDatabase.getDatabase(this@importXtreamPlaylist)
        withContext(Dispatchers.IO) {
            saveXtreamPlaylist(database, name, baseUrl, username, password, channels)
        }

        statusText.text = getString(R.string.import_successful, channels.size)
        AddProfileActivity.finishAfterDelay(this)

    } catch (e: Exception) {
        // Any failure from the fetch or the save lands here and shows the exception message
        // instead of a success.
        statusText.text = getString(R.string.error_generic, e.message)
    } finally {
        progressBar.visibility = View.GONE
    }
}
