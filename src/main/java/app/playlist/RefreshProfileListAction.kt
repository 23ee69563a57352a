/*
 * Loads all playlists on the IO dispatcher, then switches between the empty-state text and the
 * recycler. The adapter gets the list only when it is not empty.
 */
package app.playlist

import android.view.View
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProfileActivity.showPlaylists() {
        val db = AppDatabase.getInstance(this)
        val playlists = withContext(Dispatchers.IO) { loadPlaylists(db) }

        if (playlists.isEmpty()) {
            emptyText.visibility = View.VISIBLE
            profileRecycler.visibility = View.GONE
        } else {
            emptyText.visibility = View.GONE
            profileRecycler.visibility = View.VISIBLE
            profileAdapter.items = playlists
            // The whole item list has been replaced, so the entire adapter is refreshed.
            profileAdapter.notifyDataSetChanged()
        }
    }
