/*
 * Serves as a single click handler for five kinds of rows or buttons, chosen by kind, with three
 * untyped slots that each branch casts to the types it expects. Kind 0 handles a category row, 1
 * flips the IjkPlayer hardware-decoder preference, 2 handles channel selection with double-click
 * detection, 3 selects a group, and any other value starts an M3U import. The order of the slots
 * differs per kind, so the caller must pass arguments in exactly the order its branch casts them,
 * or the click throws ClassCastException.
 */
package app.actions

import android.content.SharedPreferences
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.presentation.handlers.MultiActionLambda
import app.livetv.ChannelAdapter
import app.livetv.ChannelViewHolder
import app.livetv.GroupAdapter
import app.livetv.GroupViewHolder
import app.livetv.GroupWithCount
import app.playlist.importM3uPlaylist
import com.quanenor.app.R
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.presentation.profile.AddProfileActivity
import com.quanenor.app.presentation.settings.ChoosePlayerDialogFragment
import kotlinx.coroutines.launch

class ItemActionListener(
    val first: Any,
    val second: Any,
    val third: Any,
    val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val item    = first as app.actions.CategoryItem
                val holder  = second as app.actions.CategoryViewHolder
                val adapter = third as MultiTypeAdapter
                // A locked category only shows a toast; otherwise the adapter's callback gets the
                // holder's current adapter position, which is -1 while the row is being rebound.
                if (item.locked)
                    // Categoría bloqueada: sólo se avisa
                    Toast.makeText(
                        holder.itemView.context,
                        holder.itemView.context.getString(R.string.msg_category_locked),
                        Toast.LENGTH_SHORT
                    ).show()
                else
                    (adapter.clickCallback as MultiActionLambda).invoke(holder.adapterPosition)
            }
            1 -> {
                // Alterna el decodificador por hardware de IjkPlayer y guarda la preferencia.
                val prefs   = first as SharedPreferences
                // The default is true, so the first click with nothing stored writes false and
                // turns hardware decoding off.
                val current = prefs.getBoolean("ijk_hardware_decoder", true)
                val ijkOn   = !current
                prefs.edit().putBoolean("ijk_hardware_decoder", ijkOn).apply()
                val btn     = third as TextView
                val fragment = second as ChoosePlayerDialogFragment
                ChoosePlayerDialogFragment.setToggleState(btn, fragment, ijkOn)
                // The toast is picked from the old value: current true means the new state is off,
                // so the off message is shown.
                val msg = if (current) R.string.ijk_hw_off_toast else R.string.ijk_hw_on_toast
                Toast.makeText(fragment.requireContext(), fragment.getString(msg), Toast.LENGTH_SHORT).show()
            }
            2 -> {
                val now      = System.currentTimeMillis()
                val position = (first as ChannelViewHolder).adapterPosition
                val adapter  = second as ChannelAdapter
                val channel  = third as Channel
                // A double-click needs the same row as the last click and less than 500 ms between
                // them; a click at 1000 ms followed by one at 1300 ms on that row gives 300 < 500
                // and opens the channel.
                if (position == adapter.focusedPosition && now - adapter.lastClickTime < 500) {
                    adapter.onChannelDoubleClick(channel)
                    // Clearing both fields makes a third quick click count as a first click again
                    // instead of another double-click.
                    adapter.lastClickTime   = 0L
                    adapter.focusedPosition = -1
                } else {
                    val previous     = adapter.selectedPosition
                    adapter.selectedPosition = position
                    // A previous value below zero means nothing was selected yet, so there is no
                    // old row to redraw.
                    if (previous >= 0) adapter.notifyItemChanged(previous)
                    adapter.notifyItemChanged(position)
                    adapter.onChannelClick(channel)
                    adapter.lastClickTime   = now
                    adapter.focusedPosition = position
                }
            }
            3 -> {
                // Unlike kind 2, the adapter is in the first slot and the holder in the second.
                val position = (second as GroupViewHolder).adapterPosition
                val adapter  = first as GroupAdapter
                val previous = adapter.selectedPosition
                adapter.selectedPosition = position
                adapter.notifyItemChanged(previous)
                adapter.notifyItemChanged(position)
                adapter.onGroupClick((third as GroupWithCount).name)
            }
            else -> {
                // A blank name falls back to "M3U Playlist", while a blank URL shows the fetch
                // error and starts no import.
                val name   = (first as EditText).text.toString().trim().ifEmpty { "M3U Playlist" }
                val url    = (second as EditText).text.toString().trim()
                if (url.isEmpty()) {
                    val activity = third as AddProfileActivity
                    activity.statusText.text = activity.getString(R.string.error_fetch_m3u)
                } else {
                    val activity = third as AddProfileActivity
                    // The import runs in the activity's lifecycle scope, so it is cancelled if the
                    // activity is destroyed.
                    activity.lifecycleScope.launch {
                        activity.importM3uPlaylist(url, name)
                    }
                }
            }
        }
    }
}
