/*
 * Records a Stalker portal as a playlist entry without fetching any channels. It shows a status
 * note, inserts the playlist row on the IO dispatcher, then reports success and closes the
 * activity after a delay. Failures show the exception message, and the progress bar is hidden in
 * every case.
 */
package app.playlist

import android.view.View
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.profile.AddProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Import a Stalker portal playlist.
 */
suspend fun AddProfileActivity.importStalkerPlaylist(
    portalUrl: String,
    macAddress: String,
    name: String
) {
    progressBar.visibility = View.VISIBLE
    statusText.text = getString(R.string.stalker_info_only)

    try {
        val database = AppDatabase.getDatabase(this@importStalkerPlaylist)
        withContext(Dispatchers.IO) {
            saveStalkerPlaylist(database, name, portalUrl, macAddress)
        }

        statusText.text = getString(R.string.playlist_added)
        AddProfileActivity.finishAfterDelay(this)

    } catch (e: Exception) {
        statusText.text = getString(R.string.error_generic, e.message)
    } finally {
        progressBar.visibility = View.GONE
    }
}
