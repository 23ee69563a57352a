/*
 * Searches series channels by name through the DAO, maps each one to a Serie with the series_
 * prefix removed from its id and a cleaned name, and publishes the results sorted by name.
 */
package app.presentation.binding

import android.util.Log
import com.quanenor.app.domain.model.Serie

class SeriesSearchLoader(
    private val viewModel: SeriesViewModel,
    private val query: String
) {
    suspend fun search() {
        viewModel.loading.value = true
        try {
            val channels = viewModel.channelDao.searchByNameAndType(query, "SERIES")
            val series = channels.map {
                Serie(
                    id = it.id.removePrefix("series_"),
                    name = SeriesViewModel.cleanName(it.name),
                    coverUrl = it.logoUrl,
                    genre = it.groupTitle
                )
            }
            viewModel.seriesList.value = series.sortedWith(compareBy { it.name })
        } catch (e: Exception) {
            Log.e("SeriesVM", "Error searching: ${e.message}", e)
        } finally {
            // Loading is cleared in finally, so a failed search also hides the progress bar, and
            // the list keeps its previous value.
            viewModel.loading.value = false
        }
    }
}
