/*
 * In one chained call, stores the current epoch milliseconds as the last-watched time of the
 * PlayerActivity's channel.
 */
package app.player

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.player.PlayerActivity

class ChannelWatchedTracker(private val activity: PlayerActivity) {
    suspend fun track() {
        AppDatabase.getInstance(activity).channelDao().setLastWatched(activity.channelId, System.currentTimeMillis())
    }
}
