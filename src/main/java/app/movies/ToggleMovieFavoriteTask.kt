/*
 * Flips a movie's favorite flag in the database, then on the main dispatcher updates the shared
 * BooleanRef, the button text and a toast. If no row exists, only an error toast is shown.
 */
package app.movies

import android.widget.TextView
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.quanenor.app.R
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.presentation.movies.MovieDetailFragment
import kotlin.jvm.internal.Ref

class ToggleMovieFavoriteTask(val favoriteButton: TextView, val dao: ChannelDao, val fragment: MovieDetailFragment, val movieId: String, val favoriteFlag: Ref.BooleanRef) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val entity = dao.getById(movieId)
        if (entity == null) {
            withContext(Dispatchers.Main) {
                Toast.makeText(fragment.requireContext(), fragment.getString(R.string.detail_toast_error), Toast.LENGTH_SHORT).show()
            }
            return
        }
        // The new value comes from the stored row, not the button's flag: a row stored as favorite
        // becomes unfavorited, whatever the screen showed.
        val favorite = !entity.isFavorite
        dao.setFavorite(movieId, favorite)
        // Show the new state on the main dispatcher
        withContext(Dispatchers.Main) {
            // The ref is written on main, where setStatusText reads it, so it stays in step with
            // what the button shows.
            favoriteFlag.element = favorite
            MovieDetailFragment.setStatusText(favoriteButton, favoriteFlag, fragment)
            Toast.makeText(fragment.requireContext(), fragment.getString(if (favorite) R.string.detail_toast_added else R.string.detail_toast_removed), Toast.LENGTH_SHORT).show()
        }
    }
}
