/*
 * Loads the starting favorite state for a series screen. It finds the stored channel, writes
 * whether that channel is a favorite into the shared BooleanRef, and then has
 * LocalizedTitleCoroutine render the favorite view from that ref on the main dispatcher.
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

internal class FavoriteStateLoader(
    private val favoriteView: TextView,
    private val channelDao: ChannelDao,
    private val fragment: SeriesDetailFragment,
    private val contentId: String,
    private val seriesId: String,
    private val favoriteRef: Ref.BooleanRef
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Looks the channel up by the first id, falling back to the second one
        val channel: ChannelEntity? = channelDao.getById(contentId) ?: channelDao.getById(seriesId)
        // If neither id matches a channel, the series counts as not a favorite and the ref becomes
        // false.
        favoriteRef.element = channel?.isFavorite == true
        // This switches to Main because the title update touches a view, which Android allows only
        // on the main thread.
        withContext(Dispatchers.Main) { LocalizedTitleCoroutine(favoriteView, favoriteRef, fragment).invoke() }
    }
}
