/*
 * Handles clicks on the player screen's controls, with one integer code choosing which behaviour a
 * listener instance runs. Most branches read and write state held on PlayerActivity, such as the
 * lock flag, aspect index, channel index, decoder flag and the player itself. They then call the
 * activity's helpers to show a message, play a channel or rebuild the player. Two branches open
 * AlertDialogs (stream details and track choice), and one builds a two-column channel panel in
 * code, adds it over the content frame and stores it in activity.channelPanel. Channel switching
 * and the fallback panel rely on streamUrls, channelNames and groupTitles being indexed the same
 * way as channelIndex.
 */
package app.player

import android.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import app.presentation.binding.ClickActionListener
import com.quanenor.app.R
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.player.PlayerChannelStore
import kotlin.jvm.internal.Ref
import java.util.regex.Pattern

/**
 * Each instance is bound to one action code. Codes 0 to 7 mean lock, stream info, aspect,
 * previous, play/pause, next, channel panel and decoder, and any other value opens the track
 * chooser.
 */
class PlayerControlListener(val activity: PlayerActivity, val action: Int) : View.OnClickListener {
    @OptIn(UnstableApi::class)
    override fun onClick(v: View) {
        // Every branch ends in return, so exactly one action runs per click.
        when (action) {
            0 -> {
                // The lock flag is also checked by the previous and next branches before they
                // change channel, and here it dims and disables those two buttons so they cannot
                // be pressed while locked.
                activity.locked = !activity.locked
                activity.btnLock.text = if (activity.locked) "🔒" else "🔓"
                activity.btnPrev.alpha = if (activity.locked) 0.3f else 0.7f
                activity.btnNext.alpha = if (activity.locked) 0.3f else 0.7f
                activity.btnPrev.isEnabled = !activity.locked
                activity.btnNext.isEnabled = !activity.locked
                val msgRes = if (activity.locked) R.string.locked else R.string.unlocked
                activity.showMessage(activity.getString(msgRes))
                return
            }
            1 -> {
                val player = activity.player
                // With no player, this branch does nothing and no dialog appears.
                if (player != null) {
                    val vf = player.videoFormat
                    val af = player.audioFormat
                    val rawUrl = activity.currentUrl
                    val safeUrl = Pattern.compile("(password=)[^&]+")
                        .matcher(rawUrl).replaceAll("$1****")
                        .let {
                            Pattern.compile("(/live/[^/]+/)[^/]+(/)")
                                .matcher(it).replaceAll("$1****$2")
                        }
                    val info = StringBuilder()
                    info.append("── Video ──\n")
                    // Either format is null when the current media has no track of that kind, and
                    // a localized placeholder line is written instead of the fields.
                    if (vf != null) {
                        info.append("Codec: ${vf.codecs ?: vf.sampleMimeType ?: "N/A"}\n")
                        info.append("Resolution: ${vf.width}x${vf.height}\n")
                        // Bitrate is in bits per second and uses integer division, so 2,499,999
                        // shows as 2499 kbps. Zero or negative values show N/A.
                        info.append("Bitrate: ${if (vf.bitrate > 0) "${vf.bitrate / 1000} kbps" else "N/A"}\n")
                        // The frame rate is formatted to one decimal place with the default
                        // locale, so some locales use a comma.
                        info.append("FPS: ${if (vf.frameRate > 0) String.format("%.1f", vf.frameRate) else "N/A"}\n")
                    } else { info.append("${activity.getString(R.string.no_video_track)}\n") }
                    info.append("\n── Audio ──\n")
                    if (af != null) {
                        info.append("Codec: ${af.codecs ?: af.sampleMimeType ?: "N/A"}\n")
                        info.append("Sample Rate: ${if (af.sampleRate > 0) "${af.sampleRate} Hz" else "N/A"}\n")
                        info.append("Channels: ${if (af.channelCount > 0) "${af.channelCount}" else "N/A"}\n")
                        info.append("Bitrate: ${if (af.bitrate > 0) "${af.bitrate / 1000} kbps" else "N/A"}\n")
                    } else { info.append("${activity.getString(R.string.no_audio_track)}\n") }
                    info.append("\n── Stream ──\n")
                    // Only the first 80 characters of the masked URL are shown, with "..."
                    // appended when it was longer.
                    info.append("URL: ${safeUrl.take(80)}${if (safeUrl.length > 80) "..." else ""}\n")
                    info.append("${if (activity.hwDecoder) activity.getString(R.string.decoder_hardware) else activity.getString(R.string.decoder_software)}\n")
                    AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle(activity.getString(R.string.stream_info)).setMessage(info.toString())
                        .setPositiveButton("OK", null).show()
                }
                return
            }
            2 -> {
                // Advances cyclically through aspectModes. With four modes, index 3 wraps back to
                // 0.
                activity.aspectIndex = (activity.aspectIndex + 1) % activity.aspectModes.size
                val mode = activity.aspectModes[activity.aspectIndex]
                val dm = activity.resources.displayMetrics
                val sw = dm.widthPixels.toFloat()
                val sh = dm.heightPixels.toFloat()

                val lp = activity.playerView.layoutParams as FrameLayout.LayoutParams
                // A positive ratio sizes the view itself to that ratio inside the screen. When the
                // mode is wider than the screen, the width fills and the height is derived;
                // otherwise the height fills and the width is derived. On a 1920x1080 screen
                // (about 1.78), a 2.35 mode gives 1920 x 817 and a 4:3 mode gives 1440 x 1080.
                if (mode.ratio > 0) {
                    val modeRatio = mode.ratio
                    val screenRatio = sw / sh
                    if (modeRatio > screenRatio) {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                        lp.height = (sw / modeRatio).toInt()
                    } else {
                        lp.width = (sh * modeRatio).toInt()
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    lp.gravity = Gravity.CENTER
                    // FILL then stretches the video into a box that already has the target ratio,
                    // so the picture takes that ratio.
                    activity.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                } else if (mode.label == "Fill") {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.gravity = Gravity.CENTER
                    activity.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                } else if (mode.label == "Zoom") {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.gravity = Gravity.CENTER
                    activity.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                } else {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                    lp.gravity = Gravity.CENTER
                    activity.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
                // The modified params object is assigned back so the view is laid out again with
                // the new size and gravity.
                activity.playerView.layoutParams = lp
                activity.btnAspect.text = "⬜ ${mode.label}"
                activity.showMessage(activity.getString(R.string.aspect_changed, mode.label))
                activity.restartAutoHide()
                return
            }
            3 -> {
                if (activity.locked) activity.showMessage(activity.getString(R.string.channel_locked))
                else {
                    val urls = activity.streamUrls
                    if (urls.isEmpty()) activity.showMessage(activity.getString(R.string.no_streams))
                    else {
                        // Going back from the first channel wraps to the last. With 10 URLs, index
                        // 0 becomes 9.
                        activity.channelIndex = if (activity.channelIndex > 0) activity.channelIndex - 1 else urls.size - 1
                        activity.playChannel(activity.channelIndex)
                    }
                }
                return
            }
            4 -> { activity.togglePlayPause(); return }
            5 -> {
                if (activity.locked) activity.showMessage(activity.getString(R.string.channel_locked))
                else {
                    val urls = activity.streamUrls
                    if (urls.isEmpty()) activity.showMessage(activity.getString(R.string.no_streams))
                    else {
                        // Going forward from the last channel wraps to the first. With 10 URLs,
                        // index 9 becomes 0.
                        activity.channelIndex = if (activity.channelIndex < urls.size - 1) activity.channelIndex + 1 else 0
                        activity.playChannel(activity.channelIndex)
                    }
                }
                return
            }
            6 -> {
                activity.hideControls()
                // There are two sources. PlayerChannelStore.allGroups, mapping a category name to
                // channel objects, is used when it has entries. Otherwise groups are built from
                // the activity's parallel lists, and with no streams at all only a message is
                // shown.
                val catGroups = PlayerChannelStore.allGroups
                if (catGroups.isNotEmpty()) {
                        val dm = activity.resources.displayMetrics
                        // The panel width is 60% of the display width, for example 1152 px on a
                        // 1920-px-wide screen.
                        val panelWidth = (dm.widthPixels * 0.60).toInt()

                        val panel = android.widget.LinearLayout(activity).apply {
                            orientation = android.widget.LinearLayout.HORIZONTAL
                            setBackgroundColor(0xDD111111.toInt())
                            // The panel takes the full height and 60% of the screen width.
                            layoutParams = android.widget.FrameLayout.LayoutParams(panelWidth, ViewGroup.LayoutParams.MATCH_PARENT).apply { gravity = Gravity.START }
                            setPadding(12, 20, 12, 20)
                            // The panel starts shifted left by its own width and animates to 0
                            // over 250 ms, so it slides in from the start edge.
                            translationX = -panelWidth.toFloat()
                            animate().translationX(0f).setDuration(250).start()
                        }

                        val leftScroll = android.widget.ScrollView(activity).apply {
                            // Weights 1 and 1.5 give the category column about 40% and the channel
                            // column about 60% of the width left after padding and the 2-px
                            // divider.
                            layoutParams = android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        }
                        val leftInner = android.widget.LinearLayout(activity).apply {
                            orientation = android.widget.LinearLayout.VERTICAL
                            setPadding(4, 4, 4, 4)
                        }
                        // Each column's header TextView is child 0, which is why the later scan of
                        // channel rows starts at index 1.
                        leftInner.addView(android.widget.TextView(activity).apply {
                            text = activity.getString(R.string.categories)
                            setTextColor(0xFFFF6600.toInt()); textSize = 15f
                            setPadding(8, 4, 8, 12)
                        })

                        val rightScroll = android.widget.ScrollView(activity).apply {
                            layoutParams = android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f)
                        }
                        val rightInner = android.widget.LinearLayout(activity).apply {
                            orientation = android.widget.LinearLayout.VERTICAL
                            setPadding(4, 4, 4, 4)
                        }
                        rightInner.addView(android.widget.TextView(activity).apply {
                            text = activity.getString(R.string.channels)
                            setTextColor(0xFFFF6600.toInt()); textSize = 15f
                            setPadding(8, 4, 8, 12)
                        })

                        // Find which category contains the current channel
                        val currentChId = activity.channelId
                        // The category is resolved in this order. First comes the first category
                        // holding a channel whose channelId equals the current one, then the group
                        // title at channelIndex, then the first category key. If all of these are
                        // missing, an empty name matches no key and the channel column gets an
                        // empty list.
                        val currentCatName = if (currentChId.isNotEmpty()) {
                            catGroups.entries.firstOrNull { (_, chs) -> chs.any { it.channelId == currentChId } }?.key ?: ""
                        } else ""
                        val fallbackCatName = activity.groupTitles.getOrNull(activity.channelIndex) ?: ""
                        val effectiveCatName = if (currentCatName.isNotEmpty()) currentCatName else if (fallbackCatName.isNotEmpty()) fallbackCatName else catGroups.keys.firstOrNull() ?: ""

                        // The same holder instance is given to every category row's click and
                        // focus listeners built in the loop below, so they all share one
                        // selected-category value.
                        val selectedCat = Ref.ObjectRef<String>()
                        selectedCat.element = effectiveCatName

                        catGroups.forEach { (catName, catChannels) ->
                            val count = catChannels.size
                            leftInner.addView(android.widget.TextView(activity).apply {
                                text = "$catName ($count)"
                                // At build time, only the row whose name equals the resolved
                                // category gets the highlight colour.
                                setTextColor(if (catName == selectedCat.element) 0xFFFF4444.toInt() else 0xFFCCCCCC.toInt())
                                textSize = 13f
                                setPadding(12, 10, 12, 10)
                                isFocusable = true; isFocusableInTouchMode = true
                                setBackgroundResource(android.R.drawable.list_selector_background)
                                setOnClickListener(ActionClickListener(selectedCat, catName, activity, rightInner, catGroups, leftInner, this, 0))
                                onFocusChangeListener = FocusColorListener(catName, selectedCat, 2)
                            })
                        }

                        // Show channels from the effective category
                        activity.fillChannels(rightInner, catGroups[effectiveCatName] ?: emptyList())

                        leftScroll.addView(leftInner); rightScroll.addView(rightInner)

                        panel.addView(leftScroll)
                        val divider = android.view.View(activity).apply {
                            setBackgroundColor(0xFF444444.toInt()); layoutParams = android.widget.LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT)
                        }
                        panel.addView(divider)
                        panel.addView(rightScroll)

                        // The panel is stored on the activity so other code can reach it. Adding
                        // it to the android.R.id.content frame places it above the existing player
                        // views.
                        activity.channelPanel = panel
                        activity.findViewById<android.widget.FrameLayout>(android.R.id.content).addView(panel)

                        // Find and auto-focus on actual current channel position
                        var currentPos = -1
                        // Scans the channel rows after the header for one whose tag string equals
                        // the current channelId. A match is found only where the filled rows carry
                        // such tags.
                        for (j in 1 until rightInner.childCount) {
                            val ch = rightInner.getChildAt(j)
                            if (ch.tag?.toString() == activity.channelId) {
                                currentPos = j; break
                            }
                        }
                        if (currentPos >= 0) {
                            // The scroll offset assumes about 50 dp per row and tries to centre
                            // the row. At density 2, position 20 and a 1080-px-high screen, the
                            // offset is 100*20-540 = 1460, and results below zero are clamped to
                            // 0.
                            val chH = (50 * activity.resources.displayMetrics.density).toInt()
                            val scrollY = chH * currentPos - activity.resources.displayMetrics.heightPixels / 2
                            rightScroll.scrollTo(0, if (scrollY < 0) 0 else scrollY)
                            rightInner.getChildAt(currentPos).requestFocus()
                        } else { rightInner.post(FocusRunnable(rightInner, 1)) }
                    } else if (activity.streamUrls.isNotEmpty()) {
                        // In the fallback grouping, linkedMapOf keeps groups in first-seen order,
                        // each holding channel indices, and missing or empty titles go to
                        // "Autres". For titles ["News", "", "News"], the result is News -> [0, 2],
                        // Autres -> [1].
                        val groups = linkedMapOf<String, MutableList<Int>>()
                        activity.channelNames.forEachIndexed { idx, _ ->
                            val g = if (idx < activity.groupTitles.size && activity.groupTitles[idx].isNotEmpty()) activity.groupTitles[idx] else "Autres"
                            groups.getOrPut(g) { mutableListOf() }.add(idx)
                        }

                        val dm = activity.resources.displayMetrics
                        val panelWidth = (dm.widthPixels * 0.60).toInt()

                        val panel = android.widget.LinearLayout(activity).apply {
                            orientation = android.widget.LinearLayout.HORIZONTAL
                            setBackgroundColor(0xDD111111.toInt())
                            layoutParams = android.widget.FrameLayout.LayoutParams(panelWidth, ViewGroup.LayoutParams.MATCH_PARENT).apply { gravity = Gravity.START }
                            setPadding(12, 20, 12, 20)
                            translationX = -panelWidth.toFloat()
                            animate().translationX(0f).setDuration(250).start()
                        }

                        val leftScroll = android.widget.ScrollView(activity).apply {
                            layoutParams = android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        }
                        val leftInner = android.widget.LinearLayout(activity).apply {
                            orientation = android.widget.LinearLayout.VERTICAL
                            setPadding(8, 8, 8, 8)
                        }
                        leftInner.addView(android.widget.TextView(activity).apply {
                            text = activity.getString(R.string.categories)
                            setTextColor(0xFFFF6600.toInt()); textSize = 16f
                            setPadding(12, 8, 12, 16)
                        })

                        val rightScroll = android.widget.ScrollView(activity).apply {
                            layoutParams = android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f)
                        }
                        val rightInner = android.widget.LinearLayout(activity).apply {
                            orientation = android.widget.LinearLayout.VERTICAL
                            setPadding(8, 8, 8, 8)
                        }
                        rightInner.addView(android.widget.TextView(activity).apply {
                            text = activity.getString(R.string.channels)
                            setTextColor(0xFFFF6600.toInt()); textSize = 16f
                            setPadding(12, 8, 12, 16)
                        })

                        // Find which category the current channel is in
                        val currentGroup = groups.entries.firstOrNull { (_, indices) -> activity.channelIndex in indices }?.key ?: groups.keys.firstOrNull() ?: ""

                        groups.forEach { (groupName, indices) ->
                            leftInner.addView(android.widget.TextView(activity).apply {
                                text = "$groupName (${indices.size})"
                                setTextColor(if (groupName == currentGroup) 0xFFFF4444.toInt() else 0xFFCCCCCC.toInt())
                                textSize = 14f
                                setPadding(16, 12, 16, 12)
                                isFocusable = true; isFocusableInTouchMode = true
                                setBackgroundResource(android.R.drawable.list_selector_background)
                                setOnClickListener(ClickActionListener(activity, rightInner, groups, groupName, leftInner, this))
                                onFocusChangeListener = ItemFocusListener(groupName, activity, 1)
                            })
                        }

                        activity.fillChannelIndices(rightInner, groups[currentGroup] ?: emptyList())
                        // This branch records the initial group on the activity's selectedGroup,
                        // while the first branch keeps its selection in the local holder instead.
                        activity.selectedGroup = currentGroup

                        leftScroll.addView(leftInner); rightScroll.addView(rightInner)

                        panel.addView(leftScroll)
                        val divider = android.view.View(activity).apply {
                            setBackgroundColor(0xFF444444.toInt()); layoutParams = android.widget.LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT)
                        }
                        panel.addView(divider)
                        panel.addView(rightScroll)

                        activity.channelPanel = panel
                        activity.findViewById<android.widget.FrameLayout>(android.R.id.content).addView(panel)

                        // Focus positioning is posted as well, so it runs after the panel has been
                        // added in this handler.
                        rightInner.post(PlayerOverlayRunnable(rightInner, activity))
                    } else activity.showMessage(activity.getString(R.string.no_streams))
                return
            }
            7 -> {
                // The flag is flipped before rebuildPlayer is called. The button then shows the
                // other option, so it reads "SW" while hardware decoding is on.
                activity.hwDecoder = !activity.hwDecoder
                activity.btnDecoder.text = if (activity.hwDecoder) "SW" else "HW"
                activity.showMessage(if (activity.hwDecoder) activity.getString(R.string.decoder_hardware) else activity.getString(R.string.decoder_software))
                val player = activity.player
                // Position and play state are read before release because the old player is
                // discarded. Without a player, the position defaults to 0 and playback to
                // resuming.
                val pos = player?.currentPosition ?: 0L
                val wasPlaying = player?.isPlaying ?: true
                player?.release(); activity.player = null; activity.rebuildPlayer()
                // If rebuildPlayer leaves activity.player null, neither position nor play state is
                // restored.
                activity.player?.let { p -> p.seekTo(pos); p.playWhenReady = wasPlaying }
                return
            }
            else -> {
                val player = activity.player
                if (player != null) {
                    // Every track of every group becomes its own entry, with an override that
                    // names only that track index within its group.
                    val tracks = player.currentTracks
                    val allVideoTracks = mutableListOf<Pair<String, TrackSelectionOverride>>()
                    val allAudioTracks = mutableListOf<Pair<String, TrackSelectionOverride>>()
                    val allSubTracks = mutableListOf<Pair<String, TrackSelectionOverride>>()

                    tracks.groups.forEach { group ->
                        for (i in 0 until group.length) {
                            val fmt = group.getTrackFormat(i)
                            val info = StringBuilder()
                            // A " ✓" suffix marks tracks the player currently has selected.
                            val checked = if (group.isTrackSelected(i)) " ✓" else ""
                            val override = TrackSelectionOverride(group.mediaTrackGroup, listOf(i))
                            // Groups of any type other than video, audio or text are skipped and
                            // produce no entries.
                            when (group.type) {
                                C.TRACK_TYPE_VIDEO -> {
                                    if (fmt.width > 0 && fmt.height > 0) info.append("${fmt.width}x${fmt.height}")
                                    if (fmt.bitrate > 0) info.append(" ${fmt.bitrate / 1000}kbps")
                                    if (fmt.codecs != null) info.append(" (${fmt.codecs})")
                                    // When nothing else describes the track and it has no MIME
                                    // type, it is numbered by the count collected so far across
                                    // all groups, so the third such video track reads "Video track
                                    // 3".
                                    if (info.isEmpty()) info.append(fmt.sampleMimeType ?: "Video track ${allVideoTracks.size + 1}")
                                    allVideoTracks.add(Pair("${info}${checked}", override))
                                }
                                C.TRACK_TYPE_AUDIO -> {
                                    if (fmt.language != null) info.append("[${fmt.language}] ")
                                    if (fmt.label != null) info.append(fmt.label)
                                    else if (fmt.channelCount > 0) info.append("${fmt.channelCount}ch")
                                    if (fmt.sampleRate > 0) info.append(" ${fmt.sampleRate}Hz")
                                    if (fmt.codecs != null) info.append(" (${fmt.codecs})")
                                    if (info.isEmpty()) info.append(fmt.sampleMimeType ?: "Audio track ${allAudioTracks.size + 1}")
                                    allAudioTracks.add(Pair("${info}${checked}", override))
                                }
                                C.TRACK_TYPE_TEXT -> {
                                    if (fmt.language != null) info.append("[${fmt.language}] ")
                                    if (fmt.label != null) info.append(fmt.label)
                                    else info.append("Subtitle ${allSubTracks.size + 1}")
                                    allSubTracks.add(Pair("${info}${checked}", override))
                                }
                            }
                        }
                    }

                    val context = activity
                    // Three parallel lists stay aligned with the dialog rows. A section heading
                    // row gets a null override and type -1, and a track row gets its override and
                    // type. The "disable subtitles" row gets a null override with the text type,
                    // which differs from a heading's (null, -1).
                    val labels = mutableListOf<String>()
                    val trackInfos = arrayListOf<TrackSelectionOverride?>()
                    val trackTypes = arrayListOf<Int>()

                    if (allVideoTracks.isNotEmpty()) {
                        labels += context.getString(R.string.video_tracks)
                        trackInfos += null; trackTypes += -1
                        allVideoTracks.forEach { (name, over) ->
                            labels += "  $name"; trackInfos += over; trackTypes += C.TRACK_TYPE_VIDEO
                        }
                    }
                    if (allAudioTracks.isNotEmpty()) {
                        labels += context.getString(R.string.audio_tracks)
                        trackInfos += null; trackTypes += -1
                        allAudioTracks.forEach { (name, over) ->
                            labels += "  $name"; trackInfos += over; trackTypes += C.TRACK_TYPE_AUDIO
                        }
                    }
                    if (allSubTracks.isNotEmpty()) {
                        labels += context.getString(R.string.subtitle_tracks)
                        trackInfos += null; trackTypes += -1
                        allSubTracks.forEach { (name, over) ->
                            labels += "  $name"; trackInfos += over; trackTypes += C.TRACK_TYPE_TEXT
                        }
                        labels += "  ${context.getString(R.string.disable_subtitles)}"
                        trackInfos += null; trackTypes += C.TRACK_TYPE_TEXT
                    }

                    // With no usable tracks, a single informational row keeps the dialog from
                    // being empty, marked like a heading with null and -1.
                    if (labels.isEmpty()) { labels += context.getString(R.string.no_tracks_available); trackInfos += null; trackTypes += -1 }

                    // The dialog rows come from labels, and TrackSelectionListener receives the
                    // aligned override and type lists together with the same player instance.
                    AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle(context.getString(R.string.tracks))
                        .setItems(labels.toTypedArray(),
                            TrackSelectionListener(trackInfos, trackTypes, player))
                        .setNegativeButton(context.getString(R.string.cancel), null).show()
                }
                return
            }
        }
    }
}
