/*
 * Counts stored channels whose type string is SERIES, through the channel DAO.
 */
package app.data.queries

import com.quanenor.app.data.local.database.AppDatabase

class SeriesCountAlternateQuery(private val database: AppDatabase) {
    suspend operator fun invoke(): Int =
        database.channelDao().getCountByType("SERIES")
}
