/*
 * Changes how a view looks when it gains or loses focus, with the kind given at construction
 * choosing both what owner must be and what happens. Most kinds show a container and enlarge the
 * row on focus and undo both on loss. Other kinds hide the soft keyboard, recolor a text view,
 * show a preview icon and hint, or dim a control and show a player overlay.
 */
package app.presentation.binding

import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.actions.ItemViewHolder
import app.favorites.ui.FavoriteViewHolder
import app.movies.MovieViewHolder
import app.playlist.ProfileViewHolder
import com.quanenor.app.R
import com.quanenor.app.presentation.livetv.LiveTvFragment
import com.quanenor.app.presentation.player.IJKPlayerActivity
import com.quanenor.app.presentation.player.PlayerActivity

class FocusListener(
    val kind: Int,
    val owner: Any
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Kinds not listed, including 4 and 5, reach the else branch and must be given a
        // ProfileViewHolder.
        when (kind) {
            0 -> {
                val holder = owner as EpisodeViewHolder
                val context = holder.itemView.context
                // Color 0 is fully transparent, so the unfocused row shows whatever is behind it.
                val bgColor = if (hasFocus) context.getColor(R.color.episode_focused_bg) else 0
                holder.itemView.setBackgroundColor(bgColor)
                val textColorRes = if (hasFocus) android.R.color.white else R.color.text_primary
                holder.titleText.setTextColor(holder.itemView.context.getColor(textColorRes))
            }
            1 -> {
                val holder = owner as SeriesViewHolder
                holder.container.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                // Kinds 1 and 9 set the scale at once, while kinds 2, 7, 6 and the else branch
                // animate it.
                holder.itemView.scaleX = if (hasFocus) 1.06f else 1.0f
                holder.itemView.scaleY = if (hasFocus) 1.06f else 1.0f
            }
            2 -> {
                val holder = owner as ItemViewHolder
                holder.container.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                holder.itemView.animate().scaleX(if (hasFocus) 1.05f else 1.0f)
                    .scaleY(if (hasFocus) 1.05f else 1.0f).setDuration(150L).start()
            }
            3 -> {
                val editTexts = owner as Array<EditText>
                // The keyboard is hidden only when none of the listed fields holds focus, so
                // moving between two of them keeps it open.
                val hasAnyFocus = editTexts.any { it.hasFocus() }
                if (!hasAnyFocus) {
                    val manager =
                        ContextCompat.getSystemService(v.context, InputMethodManager::class.java)
                    manager?.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
            6 -> {
                v.animate().scaleX(if (hasFocus) 1.05f else 1.0f)
                    .scaleY(if (hasFocus) 1.05f else 1.0f).setDuration(150L).start()
                val textView = owner as TextView
                // The scale animation applies to any view this listener is set on, but the text
                // color changes only when that view is the owner TextView itself.
                if (v == textView && hasFocus) {
                    (v as TextView).setTextColor(Color.WHITE)
                } else if (v == textView) {
                    (v as TextView).setTextColor(-1767148)
                }
            }
            7 -> {
                val holder = owner as FavoriteViewHolder
                holder.container.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                v.animate().scaleX(if (hasFocus) 1.08f else 1.0f)
                    .scaleY(if (hasFocus) 1.08f else 1.0f).setDuration(200L).start()
            }
            8 -> {
                val fragment = owner as LiveTvFragment
                // Icon and hint use GONE, not INVISIBLE, so they take no space while the view is
                // unfocused.
                fragment.previewPlayIcon.visibility = if (hasFocus) View.VISIBLE else View.GONE
                fragment.previewHint.visibility = if (hasFocus) View.VISIBLE else View.GONE
            }
            9 -> {
                val holder = owner as MovieViewHolder
                holder.container.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                holder.itemView.scaleX = if (hasFocus) 1.06f else 1.0f
                holder.itemView.scaleY = if (hasFocus) 1.06f else 1.0f
            }
            10 -> {
                // Unfocused controls are dimmed to 70% opacity, and gaining focus also shows the
                // player overlay.
                v.alpha = if (hasFocus) 1.0f else 0.7f
                if (hasFocus) {
                    (owner as IJKPlayerActivity).showOverlay()
                }
            }
            11 -> {
                v.alpha = if (hasFocus) 1.0f else 0.7f
                if (hasFocus) {
                    (owner as PlayerActivity).showOverlay()
                }
            }
            else -> {
                val holder = owner as ProfileViewHolder
                holder.itemView.animate().scaleX(if (hasFocus) 1.05f else 1.0f)
                    .scaleY(if (hasFocus) 1.05f else 1.0f).setDuration(150L).start()
            }
        }
    }
}
