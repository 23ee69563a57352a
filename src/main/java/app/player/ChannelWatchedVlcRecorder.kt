/*
 * Marks the VLCPlayerActivity's current channel as last watched, storing the current epoch
 * milliseconds through the channel DAO.
 */
package app.player

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.player.VLCPlayerActivity

class ChannelWatchedVlcRecorder(private val activity: VLCPlayerActivity) {
    suspend fun record() {
        val db = AppDatabase.getInstance(activity)
        db.channelDao().setLastWatched(activity.channelId, System.currentTimeMillis())
    }
}
