/*
 * Turns each emitted series into screen content. It hides the progress bar, fills the plot and
 * genre text, and has Coil load the cover. It then rebuilds one tab per season, each with a
 * SeasonTabClickListener and a kind 0 TabFocusListener. Finally it hands episodes to the callback,
 * or shows a no-episodes message when there are no seasons.
 */
package app.presentation.binding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.quanenor.app.R
import com.quanenor.app.domain.model.Serie
import com.quanenor.app.presentation.series.SeriesDetailFragment
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesDetailsCollector(
    private val progressBar: ProgressBar,
    private val plotView: TextView,
    private val genreView: TextView,
    private val coverView: ImageView,
    private val seasonsContainer: LinearLayout,
    private val episodeCallback: SeasonEpisodesListener,
    private val fragment: SeriesDetailFragment
) : FlowCollector<Serie?> {

    override suspend fun emit(serie: Serie?) {
        // Null emissions are ignored, so the progress bar stays visible until the first real
        // series arrives.
        if (serie == null) return
        progressBar.visibility = View.GONE
        // An empty plot or genre leaves whatever text the view already shows.
        if (serie.plot.length > 0) plotView.setText(serie.plot)
        if (serie.genre.length > 0) genreView.setText(serie.genre)

        if (serie.coverUrl.length > 0) {
            val coil = Coil.imageLoader(coverView.context)
            val builder = ImageRequest.Builder(coverView.context)
            builder.data(serie.coverUrl)
            builder.target(coverView)
            builder.crossfade(true)
            // The load is enqueued and runs asynchronously, so emit does not wait for the image.
            coil.enqueue(builder.build())
        }

        // Each emission clears the old tabs, or the old message, before rebuilding, so tabs never
        // pile up.
        seasonsContainer.removeAllViews()
        val iter = serie.seasons.iterator()
        var index = 0
        while (iter.hasNext()) {
            val season = iter.next()
            // The post-increment gives the first season index 0. Each tab keeps its own copy for
            // its listeners.
            val i = index++
            val tabView = TextView(fragment.requireContext())
            tabView.setText(season.name)
            tabView.textSize = 14f
            tabView.setTextColor(tabView.resources.getColor(android.R.color.white, null))
            // The highlight follows the fragment's selectedSeason, so a re-emission keeps the
            // user's chosen tab colored.
            tabView.setBackgroundColor(
                tabView.resources.getColor(
                    if (i == fragment.selectedSeason) R.color.colorPrimary else R.color.card_bg,
                    null
                )
            )
            // setPadding and marginEnd take pixels, not dp.
            tabView.setPadding(24, 12, 24, 12)
            tabView.isFocusable = true
            tabView.isFocusableInTouchMode = true
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.marginEnd = 8
            tabView.layoutParams = lp
            tabView.setOnClickListener(
                SeasonTabClickListener(
                    fragment,
                    i,
                    seasonsContainer,
                    tabView,
                    episodeCallback,
                    season
                )
            )
            // Kind 0 selects the season-tab branch. That branch colors the tab primary while
            // focused and otherwise by selectedSeason.
            tabView.setOnFocusChangeListener(TabFocusListener(tabView, i, fragment, 0))
            seasonsContainer.addView(tabView)
        }

        if (serie.seasons.isNotEmpty()) {
            // On every non-empty emission, the callback gets the episodes of the season at index
            // 0.
            episodeCallback.setEpisodes(serie.seasons[0].episodes)
        } else {
            // The message goes into the tab container itself, and setEpisodes is not called on
            // this path.
            val noEpTv = TextView(fragment.requireContext())
            noEpTv.setText(fragment.getString(R.string.no_episodes_found))
            noEpTv.setTextColor(noEpTv.resources.getColor(android.R.color.darker_gray, null))
            noEpTv.textSize = 14f
            noEpTv.setPadding(0, 24, 0, 0)
            seasonsContainer.addView(noEpTv)
        }
    }
}
