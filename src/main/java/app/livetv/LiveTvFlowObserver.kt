/*
 * Applies one stream of live-TV state to the fragment's views, picked by kind: 0 sends the group
 * list to groupAdapter, 1 sends the channel list to channelAdapter, and any other value drives the
 * EPG panel. GroupsFlowCollector, ChannelsFlowCollector and EpgFlowCollector use kinds 0, 1 and 2.
 * For the EPG, a null list means it is still loading, an empty list shows a message, and a filled
 * list is shown and scrolled to the programme airing now.
 */
package app.livetv

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanenor.app.R
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.domain.model.EpgProgram
import com.quanenor.app.presentation.livetv.LiveTvFragment
import dispatch.DispatchRunnable
import kotlinx.coroutines.flow.FlowCollector
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LiveTvFlowObserver(
    private val fragment: LiveTvFragment,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val list = value as List<GroupWithCount>
                fragment.groupAdapter.submitList(list)
            }
            1 -> {
                val list = value as List<Channel>
                fragment.channelAdapter.submitList(list,
                    DispatchRunnable(fragment, 16, list))
            }
            else -> {
                val programs = value as List<EpgProgram>?
                when {
                    programs == null -> {
                        fragment.epgLoading.visibility = View.VISIBLE
                        fragment.epgEmpty.visibility = View.GONE
                        fragment.epgList.visibility = View.GONE
                    }
                    programs.isEmpty() -> {
                        fragment.epgLoading.visibility = View.GONE
                        // The empty text depends on whether a channel is selected: either no EPG
                        // for that channel, or a prompt to pick one.
                        fragment.epgEmpty.text =
                            if (fragment.selectedChannel != null)
                                fragment.getString(R.string.no_epg)
                            else
                                fragment.getString(R.string.select_channel_to_view)
                        fragment.epgEmpty.visibility = View.VISIBLE
                        fragment.epgList.visibility = View.GONE
                    }
                    else -> {
                        fragment.epgLoading.visibility = View.GONE
                        fragment.epgEmpty.visibility = View.GONE
                        fragment.epgList.visibility = View.VISIBLE
                        fragment.epgAdapter.submitList(programs)
                        val now = Date()
                        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        // Finds the first programme with start < now < end, both strict; a missing
                        // or unreadable time makes that programme not current, so the scan goes
                        // on.
                        val currentIndex = programs.indexOfFirst { p ->
                            try {
                                now.after(fmt.parse(p.start) ?: return@indexOfFirst false) &&
                                now.before(fmt.parse(p.end) ?: return@indexOfFirst false)
                            } catch (_: Exception) { false }
                        }
                        // If no programme is on now, the list keeps its position and
                        // previewNowPlaying keeps its old text.
                        if (currentIndex >= 0) {
                            (fragment.epgList.layoutManager as? LinearLayoutManager)
                                ?.scrollToPositionWithOffset(currentIndex, 0)
                            fragment.previewNowPlaying.text = "▶ ${programs[currentIndex].title}"
                        }
                    }
                }
            }
        }
    }
}
