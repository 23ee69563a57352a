/*
 * Marks the PlayerActivity's current channel as last watched, storing the current epoch
 * milliseconds through the channel DAO.
 */
package app.player

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.player.PlayerActivity

class ChannelWatchedSaver(private val activity: PlayerActivity) {
    suspend fun save() {
        val db = AppDatabase.getInstance(activity)
        db.channelDao().setLastWatched(activity.channelId, System.currentTimeMillis())
    }
}
