/*
 * Saves the current favorite channel ids to preferences, deletes every channel, then restarts the
 * app at the main screen. The saved ids are written before the delete, because they can no longer
 * be read from the channel table after it.
 */
package app.playlist

import android.content.SharedPreferences
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ClearFavoritesCoroutine(
    private val activity: ProfileActivity,
    private val prefs: SharedPreferences
) {
    suspend fun clear() {
        val db = AppDatabase.getInstance(activity)
        val channelDao = db.channelDao()
        val favIds = channelDao.getAllFavoriteIds()
        if (favIds.isNotEmpty()) {
            // Remember the favorite ids before all channels are deleted
            prefs.edit().putStringSet("pending_favorite_ids", favIds.toSet()).apply()
        }
        // This runs even when there are no favorites. In that case no new id set is written, so a
        // set saved by an earlier run stays in preferences.
        db.channelDao().deleteAll()
        // Only the restart is moved to the main dispatcher, and it starts after the delete has
        // finished.
        withContext(Dispatchers.Main) { ReturnToMainCoroutine(activity).returnToMain() }
    }
}
