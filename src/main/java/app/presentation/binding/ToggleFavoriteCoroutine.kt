/*
 * Flips the favorite flag of the stored channel for a series. It looks the channel up by
 * contentId, then by seriesId, and writes the inverted flag through the DAO. It then updates the
 * shared ref, the label and a toast on the main dispatcher. If no channel is found, it only shows
 * a toast and writes nothing.
 */
package app.presentation.binding

import android.widget.TextView
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.presentation.series.SeriesDetailFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ToggleFavoriteCoroutine(
    private val favoriteView: TextView,
    private val channelDao: ChannelDao,
    private val fragment: SeriesDetailFragment,
    private val contentId: String,
    private val seriesId: String,
    private val favoriteRef: Ref.BooleanRef
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val channel: ChannelEntity = channelDao.getById(contentId) ?: channelDao.getById(seriesId) ?: run {
            withContext(Dispatchers.Main, ShowFavoriteToast(fragment))
            // This returns from invoke, so no DAO write happens.
            return
        }
        val isFav: Boolean = channel.isFavorite
        // For example, a channel with isFavorite true is saved as false.
        val nowFav: Boolean = !isFav
        channelDao.setFavorite(channel.id, nowFav)
        // The UI and the ref change only after the DAO write has returned.
        withContext(Dispatchers.Main, UpdateFavoriteUi(favoriteRef, nowFav, fragment, favoriteView))
    }
}
