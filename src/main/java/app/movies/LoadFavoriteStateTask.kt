/*
 * Reads a channel's favorite flag through ChannelDao and stores it in the shared BooleanRef, then
 * switches to the main dispatcher to refresh the status text from that ref.
 */
package app.movies

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.presentation.movies.MovieDetailFragment
import kotlin.jvm.internal.Ref

class LoadFavoriteStateTask(val statusView: TextView, val dao: ChannelDao, val fragment: MovieDetailFragment, val channelId: String, val favoriteFlag: Ref.BooleanRef) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val entity = dao.getById(channelId)
        // A missing row counts as not favorite.
        val favorite = entity?.isFavorite ?: false
        // Set before the main-thread hop because setStatusText is handed the ref itself and reads
        // the state from it.
        favoriteFlag.element = favorite
        // Update the button on the main dispatcher
        withContext(Dispatchers.Main) {
            MovieDetailFragment.setStatusText(statusView, favoriteFlag, fragment)
        }
    }
}
