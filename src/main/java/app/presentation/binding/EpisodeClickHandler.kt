/*
 * Plays a clicked episode by passing its stream URL, a "series title - episode title" label and
 * the source label to playStream in the fragment's context, with the flag false.
 */
package app.presentation.binding

import app.classify.playStream
import com.quanenor.app.domain.model.Episode
import com.quanenor.app.presentation.series.SeriesDetailFragment

class EpisodeClickHandler(
    val seriesDetail: SeriesDetailFragment,
    val seriesTitle: String,
    val sourceLabel: String
) : (Episode) -> Unit {

    override fun invoke(episode: Episode) {
        val ctx = seriesDetail.requireContext()
        val streamUrl = episode.streamUrl
        val title = "$seriesTitle - ${episode.title}"
        ctx.playStream(
            streamUrl, title, sourceLabel, false
        )
    }
}
