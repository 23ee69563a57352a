/*
 * Returns the total channel count from the channel DAO; AppInfoLoader calls it inside
 * Dispatchers.IO.
 */
package app.actions

import com.quanenor.app.data.local.database.AppDatabase

/**
 * Counts all stored channels.
 */
class ChannelCountLoader(private val db: AppDatabase) {
    suspend fun load(): Int = db.channelDao().getTotalChannelCount()
}
