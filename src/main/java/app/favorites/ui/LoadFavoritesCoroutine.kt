/*
 * Loads the saved favorites, then hides the loading indicator and shows either the empty message
 * or the filled grid.
 */
package app.favorites.ui

import android.view.View
import com.quanenor.app.R
import com.quanenor.app.presentation.favorites.FavoritesFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The DAO read runs on the caller's dispatcher, so callers should be on a background one; only the
 * view updates switch to Dispatchers.Main.
 */
suspend fun loadFavorites(fragment: FavoritesFragment) {
    val favorites = fragment.favoritesDao.getFavorites()
    withContext(Dispatchers.Main) {
        fragment.loadingProgress.visibility = View.GONE

        if (favorites.isEmpty()) {
            fragment.emptyMessage.visibility = View.VISIBLE
            fragment.favGrid.visibility = View.GONE
        } else {
            fragment.statusText.text = fragment.getString(R.string.no_favorites, favorites.size)
            fragment.adapter?.items = favorites
            fragment.adapter?.notifyDataSetChanged()
            fragment.emptyMessage.visibility = View.GONE
            fragment.favGrid.visibility = View.VISIBLE
        }
    }
}
