/*
 * Handles a click on one season tab. It records the tab's position as the fragment's selected
 * season, recolors every tab so only that position uses the primary color, and passes the season's
 * episodes to the episode listener.
 */
package app.presentation.binding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.quanenor.app.R
import com.quanenor.app.domain.model.Season
import com.quanenor.app.presentation.series.SeriesDetailFragment

internal class SeasonTabClickListener(
    private val fragment: SeriesDetailFragment,
    private val index: Int,
    private val seasonsContainer: LinearLayout,
    private val tabView: TextView,
    private val onSeasonSelected: SeasonEpisodesListener,
    private val season: Season
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // This is set first because TabFocusListener reads selectedSeason when a tab loses focus
        // to pick its color.
        fragment.selectedSeason = index

        val idx = index
        for (i in 0 until seasonsContainer.childCount) {
            val v: View = seasonsContainer.getChildAt(i)
            // Every child is assumed to be a TextView. The collector only fills this container
            // with TextViews.
            val tv = v as TextView
            // For example, clicking index 2 of four tabs makes tabs 0, 1 and 3 use card_bg and tab
            // 2 use colorPrimary.
            tv.setBackgroundColor(
                tabView.resources.getColor(
                    if (i == idx) R.color.colorPrimary else R.color.card_bg,
                    null
                )
            )
        }
        onSeasonSelected.setEpisodes(season.episodes)
    }
}
