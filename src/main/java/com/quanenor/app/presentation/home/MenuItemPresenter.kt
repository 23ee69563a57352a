/*
 * Builds and fills leanback image cards for home menu entries: onCreateViewHolder makes a
 * focusable card with a fixed image size and background, and onBindViewHolder writes the item's
 * title and resolved description into it. Items that are not HomeFragment.MenuItem are skipped, so
 * a reused card keeps its earlier text.
 */
package com.quanenor.app.presentation.home

import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import androidx.leanback.R
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter

class MenuItemPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // The card is created with the leanback theme wrapped around the parent context so its
        // styled attributes resolve.
        val ctx = ContextThemeWrapper(parent.context, R.style.Theme_Leanback)
        val cardView = ImageCardView(ctx).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            setMainImageDimensions(313, 176) // 16:9
            setBackgroundColor(parent.context.getColor(com.quanenor.app.R.color.card_bg))
        }
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val menuItem = item as? HomeFragment.MenuItem ?: return
        val cardView = viewHolder.view as ImageCardView
        cardView.titleText = menuItem.title
        cardView.contentText = cardView.context.getString(menuItem.descriptionResId)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }
}
