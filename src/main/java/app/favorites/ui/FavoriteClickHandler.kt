/*
 * Handles taps on favorite channels: kind 0 starts playback and records a last-watched time, and
 * every other kind removes the channel from favorites and refreshes the list. Database calls run
 * on Dispatchers.IO, and view changes switch back to Dispatchers.Main.
 */
package app.favorites.ui

import androidx.lifecycle.lifecycleScope
import com.quanenor.app.R
import app.classify.playStream
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.presentation.favorites.FavoritesFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.view.View
import android.widget.Toast

class FavoriteClickHandler(val fragment: FavoritesFragment, val kind: Int) : (ChannelEntity) -> Unit {

    override fun invoke(channel: ChannelEntity) {
        when (kind) {
            0 -> {
                // Play action — only for channels with a stream URL
                if (channel.streamUrl.isNotEmpty()) {
                    // The timestamp write is launched without being awaited, so playback below
                    // starts at once; it runs in the view lifecycle's scope.
                    fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        fragment.favoritesDao.setLastWatched(channel.id, System.currentTimeMillis())
                    }
                    fragment.requireContext().playStream(channel.streamUrl, channel.name, channel.id, isLive = true)
                }
            }
            else -> {
                // Remove from favorites
                fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    fragment.favoritesDao.setFavorite(channel.id, false)
                    // The list is read again after the update, not edited in place, so the adapter
                    // shows exactly what the DAO now returns.
                    val updated = fragment.favoritesDao.getFavorites()
                    withContext(Dispatchers.Main) {
                        fragment.adapter?.items = updated
                        fragment.adapter?.notifyDataSetChanged()
                        if (updated.isEmpty()) {
                            fragment.emptyMessage.visibility = View.VISIBLE
                            fragment.favGrid.visibility = View.GONE
                        }
                        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.item_removed_from_fav), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
