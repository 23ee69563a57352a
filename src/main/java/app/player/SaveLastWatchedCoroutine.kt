/*
 * Stamps the player's current channel with the current time as its last-watched value.
 */
package app.player

import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.player.IJKPlayerActivity

suspend fun SaveLastWatchedCoroutine(activity: IJKPlayerActivity) {
    val db = AppDatabase.getInstance(activity).channelDao()
    // Runs in the caller's coroutine context.
    db.setLastWatched(activity.currentChannelId, System.currentTimeMillis())
}
