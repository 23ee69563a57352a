/*
 * Counts stored channels whose type is MOVIE, through the channel DAO.
 */
package app.data.queries

import com.quanenor.app.data.local.database.AppDatabase

suspend fun countMovies(database: AppDatabase): Int =
    database.channelDao().getCountByType("MOVIE")
