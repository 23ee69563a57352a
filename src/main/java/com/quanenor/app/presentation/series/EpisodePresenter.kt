/*
 * Turns Episode items into Leanback image cards. onCreateViewHolder builds a focusable card under
 * the Leanback theme, and onBindViewHolder fills in only the title and episode-number text,
 * setting no image.
 */
package com.quanenor.app.presentation.series

import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import com.quanenor.app.R
import com.quanenor.app.domain.model.Episode

/**
 * Presenter para episodios de una serie.
 */
class EpisodePresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        // Wrapping the parent context in Theme_Leanback supplies the styles ImageCardView reads.
        // The 240x135 image area is a 16:9 landscape frame.
        val cardView = ImageCardView(
            ContextThemeWrapper(parent.context, androidx.leanback.R.style.Theme_Leanback)
        ).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            setMainImageDimensions(240, 135)
            setBackgroundColor(parent.context.getColor(R.color.card_bg))
        }
        return Presenter.ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        // Null or non-Episode items return early and leave the card unchanged.
        val episode = item as? Episode ?: return
        val cardView = viewHolder.view as ImageCardView

        cardView.titleText = episode.title
        cardView.contentText = "Episode ${episode.episodeNumber}"
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}
}
