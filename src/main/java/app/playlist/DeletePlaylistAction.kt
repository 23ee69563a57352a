/*
 * Deletes a playlist and its channels on the IO dispatcher. It then returns to the calling context
 * to show a toast, close the dialog and reload the profile list.
 */
package app.playlist

import android.widget.Toast
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProfileActivity.deletePlaylist(playlist: PlaylistEntity) {
        val db = AppDatabase.getInstance(this)
        withContext(Dispatchers.IO) { deletePlaylistData(db, playlist) }
        Toast.makeText(this, "Playlist removed", Toast.LENGTH_SHORT).show()
        hideDialog()
        loadProfiles()
    }
