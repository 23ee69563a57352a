/*
 * Routes a long press, by kind, to the handler behind its host. Series and movie posters go to the
 * poster grid's long-click handler, channel rows to the channel adapter's callback, and favorite
 * and playlist rows to the handler held by a multi-type adapter. Kind 1 instead flips the lock of
 * a category in the categories dialog, and only while parental control is on in shared
 * preferences. Host and item are held as Any and cast per kind, so pairing a kind with the wrong
 * host or item type throws ClassCastException.
 */
package app.presentation.binding

import android.content.Context
import android.view.View
import app.actions.CategoryItem
import app.actions.CategoryViewHolder
import app.actions.MultiTypeAdapter
import app.favorites.ui.FavoriteClickHandler
import app.livetv.ChannelAdapter
import app.movies.MovieClickHandler
import app.playlist.PlaylistSelectionHandler
import com.quanenor.app.R
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.domain.model.Movie
import com.quanenor.app.domain.model.Serie
import com.quanenor.app.presentation.settings.CategoriesDialogFragment

class LongClickHandler(
    val host: Any,
    val kind: Int,
    val item: Any
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        // Kinds: 0 series, 1 category lock, 2 favorite channel, 3 channel, 4 movie, any other
        // value playlist.
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        if (kind == 4) {
                            ((host as PosterGridAdapter).onItemLongClick as MovieClickHandler)
                                .invoke(item as Movie)
                        } else {
                            ((host as MultiTypeAdapter).host as PlaylistSelectionHandler)
                                .invoke(item as PlaylistEntity)
                        }
                    } else {
                        (host as ChannelAdapter).onChannelLongClick.invoke(item as Channel)
                    }
                } else {
                    ((host as MultiTypeAdapter).host as FavoriteClickHandler)
                        .invoke(item as ChannelEntity)
                }
            } else {
                // For kind 1 the host is the category row's holder and the item is the dialog that
                // owns the category list.
                val holder = host as CategoryViewHolder
                val ctx = holder.itemView.getContext()
                val prefs = ctx.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
                // With parental control off, which is also the result when the key was never
                // written, a toast asks for it and no lock changes.
                if (!prefs.getBoolean("parental_enabled", false)) {
                    val toast = android.widget.Toast.makeText(
                        holder.itemView.getContext(),
                        holder.itemView.getContext().getString(R.string.parental_enable_required),
                        android.widget.Toast.LENGTH_SHORT
                    )
                    toast.show()
                } else {
                    // The position is -1 for a row that is being removed or is not yet laid out,
                    // and can be past the end of the list after it changes; both checks turn such
                    // a press into a no-op.
                    val index = holder.getAdapterPosition()
                    val dialog = item as CategoriesDialogFragment
                    if (index >= 0) {
                        val categories = dialog.categories
                        if (index < categories.size) {
                            val categoryItem = categories.get(index) as CategoryItem
                            // xor true flips the flag, so a locked category becomes unlocked and
                            // an unlocked one locked.
                            categoryItem.locked = categoryItem.locked xor true
                            val adapter = dialog.adapter
                            adapter.notifyItemChanged(index)
                            dialog.refresh()
                            // The toast shows the state after the flip: a category just locked
                            // gets the closed padlock before its name.
                            val lockIcon = if (categoryItem.locked) "🔒 " else "🔓 "
                            val message = lockIcon + categoryItem.name
                            android.widget.Toast.makeText(
                                dialog.requireContext(),
                                message,
                                android.widget.Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        } else {
            ((host as PosterGridAdapter).onItemLongClick as SeriesClickHandler).invoke(item as Serie)
        }
        // Every branch reports the press as consumed.
        return true
    }
}
