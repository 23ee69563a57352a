/*
 * Handles a click on a live-TV list item, chosen by action: play or preview a channel, toggle its
 * favourite flag, play it outright, or act on an EPG programme according to when it airs.
 * Programme times are read as local-time strings. A programme on now replays the selected channel.
 * One that has ended builds an Xtream catch-up URL from stored credentials and opens it. Anything
 * else shows an upcoming notice. Favourite and last-watched writes run on the view model's scope
 * on the IO dispatcher, so the click handler does not wait for them.
 */
package app.livetv

import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.quanenor.app.R
import app.classify.playStream
import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.domain.model.EpgProgram
import com.quanenor.app.presentation.livetv.LiveTvFragment
import utils.StreamUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * action picks how item is read: 0, 1 and 2 expect a Channel, any other value an EpgProgram; a
 * different type throws ClassCastException.
 */
class LiveTvChannelAction(
    private val fragment: LiveTvFragment,
    private val action: Int,
    ) : (Any?) -> Unit {
        override fun invoke(item: Any?) {
            when (action) {
                0 -> {
                    val ch = item as Channel
                    // A null or false tvMode plays the channel at once; only true shows the
                    // preview instead.
                    if (StreamUtils.tvMode != true) fragment.playChannel(ch) else fragment.showPreview(ch)
                }
                1 -> {
                    val ch = item as Channel
                    val viewModel = fragment.viewModel
                    // The toggle is launched and not awaited, so the toast below reads isFavorite
                    // from the clicked Channel as it was before the change: false gives the added
                    // message.
                    viewModel.viewModelScope
                        .launch(Dispatchers.IO) { ToggleFavoriteCoroutine(ch.id, viewModel)() }
                    val msg = if (!ch.isFavorite) fragment.getString(R.string.added_to_favorites) else fragment.getString(R.string.removed_from_favorites)
                    Toast.makeText(fragment.requireContext(), "⭐ $msg", Toast.LENGTH_SHORT).show()
                }
                2 -> fragment.playChannel(item as Channel)
                else -> {
                    val program = item as EpgProgram
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    val now = Date()
                    // An unreadable time becomes null instead of throwing.
                    val endTime = try { sdf.parse(program.end) } catch (e: Exception) { null }
                    val startTime = try { sdf.parse(program.start) } catch (e: Exception) { null }
                    // The bounds are strict, so at exactly the start or end second the programme
                    // does not count as playing.
                    val isCurrentlyPlaying = startTime != null && endTime != null && now.after(startTime) && now.before(endTime)
                    // Past needs only the end time; if the end can't be read, neither flag holds
                    // and the else branch shows the upcoming toast.
                    val isPast = endTime != null && now.after(endTime)
                    when {
                        isCurrentlyPlaying -> {
                            val ch = fragment.selectedChannel
                            // With no selected channel the click does nothing.
                            if (ch != null) fragment.playChannel(ch)
                        }
                        isPast -> {
                            val ch = fragment.selectedChannel
                            if (ch != null) {
                                val viewModel = fragment.viewModel
                                // Programme length in minutes (at least 1), or 60 when the times can't be read
                                val durationFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                val duration = try {
                                    val start = durationFormat.parse(program.start)
                                    val end = durationFormat.parse(program.end)
                                    if (start != null && end != null) {
                                        // For example, 20:00:00 to 21:30:00 gives 5,400,000 ms /
                                        // 60000 = 90; an end before the start gives a negative
                                        // count, which is raised to 1.
                                        val minutes = ((end.time - start.time) / 60000).toInt()
                                        if (minutes >= 1) minutes else 1
                                    } else {
                                        60
                                    }
                                } catch (e: Exception) {
                                    60
                                }
                                val prefs = viewModel.prefs
                                val url = prefs.getString("xtream_url", "") ?: ""
                                val user = prefs.getString("xtream_user", "") ?: ""
                                val pass = prefs.getString("xtream_pass", "") ?: ""
                                // Any empty stored credential means no catch-up URL, which leads
                                // to the no-archive toast.
                                val archiveUrl = if (url.isEmpty() || user.isEmpty() || pass.isEmpty()) {
                                    null
                                } else {
                                    XtreamRepository(url).buildCatchupUrl(user, pass, ch.id, program.start, duration)
                                }
                                if (archiveUrl != null) {
                                    // The preview player is released and detached from its view
                                    // before the catch-up stream opens.
                                    fragment.previewPlayer?.release()
                                    fragment.previewPlayer = null
                                    fragment.previewPlayerView.player = null
                                    val channelViewModel = fragment.viewModel
                                    channelViewModel.viewModelScope
                                        .launch(Dispatchers.IO) { UpdateLastWatchedCoroutine(ch.id, channelViewModel)() }
                                    // The title is prefixed with ⏪ and passed with the channel id
                                    // and isLive = true.
                                    fragment.requireContext().playStream(archiveUrl, "⏪ ${program.title} - ${ch.name}", ch.id, isLive = true)
                                } else {
                                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.no_archive), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        else -> { Toast.makeText(fragment.requireContext(), fragment.getString(R.string.program_upcoming, program.title), Toast.LENGTH_SHORT).show() }
                    }
                }
            }
        }
}
