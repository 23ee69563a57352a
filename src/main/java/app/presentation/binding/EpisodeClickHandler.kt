package app.presentation.binding

import app.classify.PlayerLauncher
import com.quanenor.app.domain.model.Episode
import com.quanenor.app.presentation.series.SeriesDetailFragment
import core.UnitValue
import functions.Action1

class EpisodeClickHandler(
    val seriesDetail: SeriesDetailFragment,
    val seriesTitle: String,
    val sourceLabel: String
) : Action1 {

    override fun invoke(o: Any?): Any? {
        val episode = o as Episode
        // This throws if the fragment is no longer attached.
        val ctx = seriesDetail.requireContext()
        val streamUrl = episode.streamUrl
        // A series "Show" with episode "Pilot" gives "Show - Pilot".
        val title = "$seriesTitle - ${episode.title}"
        PlayerLauncher.playStream(
            ctx, streamUrl, title, sourceLabel, false
        )
        return UnitValue.INSTANCE
    }
}
