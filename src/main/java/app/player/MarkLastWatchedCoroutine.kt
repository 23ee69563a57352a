/*
 * Stores the current time as the player's current channel's last-watched value through the channel
 * DAO.
 */
package app.player

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.player.IJKPlayerActivity

suspend fun MarkLastWatchedCoroutine(activity: IJKPlayerActivity) {
    // Record when the channel was last watched
    val db = AppDatabase.getInstance(activity).channelDao()
    // Epoch milliseconds from the device clock, so the stamp follows any clock change.
    db.setLastWatched(activity.currentChannelId, System.currentTimeMillis())
}
