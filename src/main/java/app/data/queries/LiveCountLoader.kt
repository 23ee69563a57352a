/*
 * Returns the channel DAO's count of rows with content type LIVE.
 */
package app.data.queries

import com.quanenor.app.data.local.database.AppDatabase

suspend fun loadLiveCount(database: AppDatabase): Int =
    database.channelDao().getCountByType("LIVE")
