/*
 * Returns the channel DAO's total channel count from the local database.
 */
package app.data.queries

import com.quanenor.app.data.local.database.AppDatabase

class TotalChannelCountQuery(private val database: AppDatabase) {
    suspend operator fun invoke(): Int =
        database.channelDao().getTotalChannelCount()
}
