/*
 * Supplies Leanback cards for episodes: each card is an ImageCardView with the episode title and
 * an "Episode N" line. The card's context is wrapped in the Leanback theme before the card is
 * built. Items that are not episodes are left unbound.
 */
package app.presentation.binding

import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.leanback.R
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import com.quanenor.app.domain.model.Episode

class EpisodePresenter : Presenter() {
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val episode = item as? Episode ?: return
        val cardView = viewHolder.view as ImageCardView
        cardView.setTitleText(episode.title)
        cardView.setContentText("Episode ${episode.episodeNumber}")
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // ImageCardView is built on a context wrapped with the Leanback theme.
        val themedContext = ContextThemeWrapper(parent.context, R.style.Theme_Leanback)
        val cardView = ImageCardView(themedContext)
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        // The main image area is 240 by 135 pixels.
        cardView.setMainImageDimensions(240, 135)
        cardView.setBackgroundColor(parent.context.getColor(com.quanenor.app.R.color.card_bg))
        return ViewHolder(cardView)
    }

    /**
     * Nothing is released here because binding sets only the two text fields.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        // no-op
    }
}
