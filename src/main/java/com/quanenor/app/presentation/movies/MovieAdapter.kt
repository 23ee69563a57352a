/*
 * Builds Leanback poster cards for Movie items in a row. onCreateViewHolder makes a focusable,
 * themed ImageCardView; onBindViewHolder fills in the title, the genre and a poster loaded with
 * Coil; onUnbindViewHolder clears the image before the card is reused.
 */
package com.quanenor.app.presentation.movies

import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.leanback.R
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import coil.load
import com.quanenor.app.domain.model.Movie

/**
 * Adapter pour afficher les films dans une ligne
 */
class MovieAdapter : Presenter() {
    
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        // The context is wrapped in the Leanback theme so the card can resolve the attributes it
        // is styled with.
        val cardView = ImageCardView(ContextThemeWrapper(parent.context, R.style.Theme_Leanback))
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        // The 176 by 264 size keeps a 2:3 portrait ratio, since 176/264 = 2/3.
        cardView.setMainImageDimensions(176, 264) // Format affiche
        cardView.setBackgroundColor(parent.context.getColor(com.quanenor.app.R.color.card_bg))
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // Items that are not a Movie are skipped and the card is left untouched.
        val movie = item as? Movie ?: return
        val cardView = viewHolder.view as ImageCardView

        cardView.titleText = movie.name
        cardView.contentText = movie.genre

        // With an empty posterUrl nothing is loaded. If a load fails, Coil shows banner_tv
        // instead.
        if (movie.posterUrl.isNotEmpty()) {
            cardView.mainImageView?.load(movie.posterUrl) {
                crossfade(true)
                error(com.quanenor.app.R.drawable.banner_tv)
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        val cardView = viewHolder.view as ImageCardView
        // Clearing the image stops a recycled card from showing the previous movie's poster while
        // the next one loads.
        cardView.mainImage = null
    }
}
