/*
 * Turns values from a flow into screen updates, with the integer kind choosing how each value is
 * read. Kind 0 treats values as Serie objects and builds one Leanback list row per season, each
 * row holding that season's episodes, then installs the rows as the adapter of a SeasonsFragment.
 * Any other kind treats values as error messages, logging each and showing a long toast on a
 * SeriesDetailFragment. Null values are skipped in both modes.
 */
package app.presentation.binding

import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import com.quanenor.app.R
import com.quanenor.app.domain.model.Episode
import com.quanenor.app.domain.model.Serie
import com.quanenor.app.presentation.series.SeasonsFragment
import com.quanenor.app.presentation.series.SeriesDetailFragment
import kotlinx.coroutines.flow.FlowCollector

class SeriesResultHandler(val fragment: Fragment, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(v: Any?) {
        when (kind) {
            0 -> {
                // A non-null value that is not a Serie throws ClassCastException here.
                val serie = v as Serie?
                if (serie != null) {
                    val adapter = ArrayObjectAdapter(ListRowPresenter())
                    val episodePresenter = EpisodePresenter()

                    serie.seasons.forEach { season ->
                        val seasonAdapter = ArrayObjectAdapter(episodePresenter)
                        season.episodes.forEach { epObj: Episode ->
                            seasonAdapter.add(epObj)
                        }
                        // The season number becomes the header id, so season 2 gives id 2L.
                        val header = HeaderItem(season.seasonNumber.toLong(), season.name)
                        adapter.add(ListRow(header, seasonAdapter))
                    }
                    (fragment as SeasonsFragment).setAdapter(adapter)
                }
            }
            else -> {
                val message = v as String?
                if (message != null) {
                    Log.e("SeriesDetail", "Error: $message")
                    (fragment as SeriesDetailFragment).let { detailFragment ->
                        Toast.makeText(
                            detailFragment.requireContext(),
                            detailFragment.getString(R.string.error_loading_seasons, message),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }
}
