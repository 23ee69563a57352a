/*
 * Renders Serie items as portrait Leanback cards showing name, genre and cover. Each card gets a
 * fixed 176x264 image area once. Binding sets the text and starts an asynchronous Coil cover load,
 * and unbinding clears the image so a recycled card starts blank.
 */
package com.quanenor.app.presentation.series

import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import coil.load
import com.quanenor.app.R
import com.quanenor.app.domain.model.Serie

/**
 * Presenter para series en Leanback.
 */
class SeriesAdapter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val cardView = ImageCardView(
            ContextThemeWrapper(parent.context, androidx.leanback.R.style.Theme_Leanback)
        ).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            setMainImageDimensions(176, 264)
            setBackgroundColor(parent.context.getColor(R.color.card_bg))
        }
        return Presenter.ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        // Null or non-Serie items return early and leave the card unchanged.
        val serie = item as? Serie ?: return
        val cardView = viewHolder.view as ImageCardView

        cardView.titleText = serie.name
        cardView.contentText = serie.genre

        // An empty coverUrl skips loading, so the image stays as unbind left it. A failed load
        // shows banner_tv instead.
        if (serie.coverUrl.isNotEmpty()) {
            cardView.mainImageView?.let {
                it.load(serie.coverUrl) {
                    crossfade(true)
                    error(R.drawable.banner_tv)
                }
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        val cardView = viewHolder.view as ImageCardView
        cardView.mainImage = null
    }
}
