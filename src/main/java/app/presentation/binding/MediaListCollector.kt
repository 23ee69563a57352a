package app.presentation.binding

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.quanenor.app.presentation.movies.MoviesFragment
import com.quanenor.app.presentation.series.SeriesFragment
import kotlinx.coroutines.flow.FlowCollector

/**
 * Pushes a collected list into the fragment's adapter and shows [view] when it is empty.
 * [kind] 0 targets a [SeriesFragment], any other value a [MoviesFragment].
 */
class MediaListCollector(
    private val fragment: Fragment,
    private val view: TextView,
    private val kind: Int,
) : FlowCollector<List<*>> {

    /**
     * A kind that does not match the fragment's actual type throws ClassCastException on the first
     * emission.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: List<*>) {
        when (kind) {
            0 -> {
                val list = value as List<Nothing>
                (fragment as SeriesFragment).seriesAdapter.submitList(list)
                // The empty-state view shows only when the list has no items.
                view.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }
            else -> {
                val list = value as List<Nothing>
                (fragment as MoviesFragment).movieAdapter.submitList(list)
                view.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
