/*
 * Returns the channel DAO's count of rows with content type MOVIE.
 */
package app.data.queries

import com.quanenor.app.data.local.database.AppDatabase

suspend fun loadMovieCount(database: AppDatabase): Int =
    database.channelDao().getCountByType("MOVIE")
