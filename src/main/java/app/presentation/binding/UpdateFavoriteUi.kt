/*
 * Runs on the main thread to finish a favorite toggle. It stores the new state in the shared
 * BooleanRef, labels the view with the action the next tap would take, and toasts the result.
 */
package app.presentation.binding

import android.widget.TextView
import android.widget.Toast
import com.quanenor.app.R
import com.quanenor.app.presentation.series.SeriesDetailFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class UpdateFavoriteUi(
    private val favoriteRef: Ref.BooleanRef,
    private val nowFav: Boolean,
    private val fragment: SeriesDetailFragment,
    private val favoriteView: TextView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        favoriteRef.element = nowFav
        // For example, nowFav true gives the label remove_from_favorites and the toast
        // added_to_favorites.
        favoriteView.setText(fragment.getString(if (nowFav) R.string.remove_from_favorites else R.string.add_to_favorites))
        Toast.makeText(fragment.requireContext(), fragment.getString(if (nowFav) R.string.added_to_favorites else R.string.removed_from_favorites), Toast.LENGTH_SHORT).show()
    }
}
