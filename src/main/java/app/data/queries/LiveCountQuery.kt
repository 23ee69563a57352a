/*
 * Counts stored channels whose type is LIVE, through the channel DAO.
 */
package app.data.queries

import com.quanenor.app.data.local.database.AppDatabase

suspend fun countLive(database: AppDatabase): Int =
    database.channelDao().getCountByType("LIVE")
