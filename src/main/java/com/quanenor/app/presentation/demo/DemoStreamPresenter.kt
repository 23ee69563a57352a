/*
 * Renders DemoStream items as Leanback image cards that show the title and category, tinted by
 * category. onCreateViewHolder builds a focusable card, and onBindViewHolder fills it in, ignoring
 * items that are not DemoStream.
 */
package com.quanenor.app.presentation.demo

import android.view.ContextThemeWrapper
import android.view.ViewGroup
import androidx.leanback.R
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter

class DemoStreamPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // The card gets the Leanback theme so its styled attributes resolve regardless of the host
        // app's theme.
        val ctx = ContextThemeWrapper(parent.context, R.style.Theme_Leanback)
        val card = ImageCardView(ctx).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            setMainImageDimensions(260, 150)
        }
        return ViewHolder(card)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val stream = item as? DemoStream ?: return
        val card = viewHolder.view as ImageCardView

        card.titleText = stream.title
        card.contentText = stream.category

        // Category strings must match exactly, including case; any other value gets the fallback
        // color.
        val color = when (stream.category) {
            "Live TV" -> -0xEA9A40
            "VOD"  -> -0x39D7D8
            "HLS"  -> -0xD182CE
            else      -> -0xBDBDBE
        }

        card.setBackgroundColor(color)
        card.mainImageView?.setBackgroundColor(color)
    }

    /**
     * Nothing is released on unbind, since bind sets only text and colors.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
