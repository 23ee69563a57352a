/*
 * Shows the channel_not_in_db string as a short toast. ToggleFavoriteCoroutine runs this on Main
 * when neither id finds a stored channel.
 */
package app.presentation.binding

import android.widget.Toast
import com.quanenor.app.R
import com.quanenor.app.presentation.series.SeriesDetailFragment
import kotlinx.coroutines.CoroutineScope

internal class ShowFavoriteToast(
    private val fragment: SeriesDetailFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.channel_not_in_db), Toast.LENGTH_SHORT).show()
    }
}
