/*
 * Stores movies as channel rows: each batch of up to 500 movies is mapped to channel entities for
 * the playlist and inserted with one DAO call.
 */
package app.data.queries

import app.classify.toChannelEntity
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.domain.model.Movie

suspend fun insertMovies(
    database: AppDatabase,
    playlist: PlaylistEntity,
    movies: List<Movie>
) {
    // Each batch is inserted with its own DAO call.
    movies.chunked(500).forEach { batch ->
        val entities = batch.map {
            // Ids get a vod_ prefix, so movie 42 becomes vod_42; the poster fills the logo and the
            // genre fills the group.
            Channel(
                id = "vod_${it.id}",
                name = it.name,
                logoUrl = it.posterUrl,
                groupTitle = it.genre,
                streamUrl = it.streamUrl,
                contentType = "MOVIE"
            ).toChannelEntity(playlist.id)
        }
        database.channelDao().insertAll(entities)
    }
}
