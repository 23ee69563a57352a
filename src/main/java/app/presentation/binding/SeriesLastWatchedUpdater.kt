/*
 * Stamps the current time as last watched on both the prefixed series_ id and the bare id, with a
 * separate clock reading for each.
 */
package app.presentation.binding

class SeriesLastWatchedUpdater(
    private val viewModel: SeriesViewModel,
    private val seriesId: String
) {
    suspend fun update() {
        viewModel.channelDao.setLastWatched(
            "series_${seriesId}",
            System.currentTimeMillis()
        )
        viewModel.channelDao.setLastWatched(
            seriesId,
            System.currentTimeMillis()
        )
    }
}
