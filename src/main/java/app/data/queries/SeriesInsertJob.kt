/*
 * Stores series as channel rows: each batch of up to 500 series is mapped to channel entities for
 * the playlist and inserted with one DAO call.
 */
package app.data.queries

import app.classify.toChannelEntity
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.domain.model.Serie

suspend fun insertSeries(
    database: AppDatabase,
    playlist: PlaylistEntity,
    series: List<Serie>
) {
    // Each batch is inserted with its own DAO call.
    series.chunked(500).forEach { batch ->
        val entities = batch.map {
            // Ids get a series_ prefix, so series 7 becomes series_7; the stream URL is left empty
            // and the cover fills the logo.
            Channel(
                id = "series_${it.id}",
                name = it.name,
                logoUrl = it.coverUrl,
                groupTitle = it.genre,
                streamUrl = "",
                contentType = "SERIES"
            ).toChannelEntity(playlist.id)
        }
        database.channelDao().insertAll(entities)
    }
}
