/*
 * Passes each episode list unchanged to the held adapter's submitList.
 */
package app.presentation.binding

import com.quanenor.app.domain.model.Episode

class SeasonEpisodesListener(private val adapter: ContentAdapter) {
    fun setEpisodes(episodes: List<Episode>) {
        adapter.submitList(episodes)
    }
}
