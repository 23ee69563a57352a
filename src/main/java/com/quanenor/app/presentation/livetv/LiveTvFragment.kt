/*
 * Runs the live TV screen, which has three lists fed by view model flows: channel groups, the
 * channels of the selected group, and programme guide entries. It also has a preview panel with a
 * small inline player. Adapter clicks go through action objects that call back into showPreview or
 * playChannel here. playChannel copies the visible channel list into PlayerChannelStore before
 * starting the fullscreen player, and onResume reads that store back to follow a channel changed
 * there. The inline player is created in showPreview and released on pause, on view destruction
 * and before full playback, so this fragment holds at most one; the preview panel is only shown
 * when StreamUtils.tvMode is true.
 */
package com.quanenor.app.presentation.livetv

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.presentation.binding.ClickHandler
import app.presentation.binding.ContentAdapter
import app.classify.playStream
import com.quanenor.app.R
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.presentation.player.PlayerChannelStore
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.livetv.ChannelAdapter
import app.livetv.GroupAdapter
import app.livetv.LiveTvViewModel
import app.livetv.ChannelGroupLoader
import app.livetv.LiveTvChannelAction
import app.livetv.LoadEpgCoroutine
import app.livetv.UpdateLastWatchedCoroutine
import app.livetv.SearchTextWatcher
import utils.StreamUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LiveTvFragment
    : Fragment() {

    // Scoped to the fragment rather than its view, so its flows and epgState survive view
    // recreation; guide loads and last-watched updates run in its viewModelScope.
    val viewModel: LiveTvViewModel by viewModels()

    lateinit var groupAdapter: GroupAdapter
    lateinit var channelAdapter: ChannelAdapter
    lateinit var epgAdapter: ContentAdapter

    lateinit var groupList: RecyclerView
    lateinit var channelList: RecyclerView

    lateinit var previewContainer: FrameLayout
    lateinit var previewPlayerView: PlayerView
    lateinit var previewImage: ImageView
    lateinit var previewChannelName: TextView
    lateinit var previewNowPlaying: TextView
    lateinit var previewPlayIcon: ImageView
    lateinit var previewHint: TextView

    lateinit var epgList: RecyclerView
    lateinit var epgLoading: ProgressBar
    lateinit var epgEmpty: TextView
    lateinit var epgDate: TextView

    // Non-null only while an inline preview is playing; the focus listener and onResume read null
    // as no preview running.
    var previewPlayer: ExoPlayer? = null
    // Last channel passed to showPreview; it is kept after the player is released, so the
    // container click can still play it and onResume can rebuild the preview.
    var selectedChannel: Channel? = null

    // Id of the channel the fullscreen player ended on, recorded by onResume.
    var pendingChannelId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_livetv, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        groupList = view.findViewById(R.id.channelGroupList)
        channelList = view.findViewById(R.id.channelList)
        val groupSearchInput = view.findViewById<EditText>(R.id.groupSearchInput)
        val channelSearchInput = view.findViewById<EditText>(R.id.channelSearchInput)

        // Preview panel
        previewContainer = view.findViewById(R.id.previewContainer)
        previewPlayerView = view.findViewById(R.id.previewPlayerView)
        previewImage = view.findViewById(R.id.previewImage)
        previewChannelName = view.findViewById(R.id.previewChannelName)
        previewNowPlaying = view.findViewById(R.id.previewNowPlaying)
        previewPlayIcon = view.findViewById(R.id.previewPlayIcon)
        previewHint = view.findViewById(R.id.previewHint)

        // EPG
        epgList = view.findViewById(R.id.epgList)
        epgLoading = view.findViewById(R.id.epgLoading)
        epgEmpty = view.findViewById(R.id.epgEmpty)
        epgDate = view.findViewById(R.id.epgDate)

        // Day and month names are always French, e.g. a Monday, 3 March prints as "lundi 03 mars";
        // the text is set once when the view is built.
        val sdf = SimpleDateFormat("EEEE dd MMMM", Locale.FRENCH)
        epgDate.text = sdf.format(Date())

        // Group adapter
        // Locked groups ask for the parental PIN first (ClickHandler mode 1)
        groupAdapter = GroupAdapter {
            // A new ClickHandler is built for each click and gets the channel search field, which
            // is then focused, so picking a group leads straight to the channel search.
            ClickHandler(this, channelSearchInput, 1).invoke(it)
            channelSearchInput.requestFocus()
        }
        groupList.layoutManager = LinearLayoutManager(requireContext())
        groupList.adapter = groupAdapter

        // Channel adapter
        // Click: preview on TV, play on a phone; long press: toggle the favourite; double click: play
        channelAdapter = ChannelAdapter(LiveTvChannelAction(this, 0), LiveTvChannelAction(this, 1), LiveTvChannelAction(this, 2))
        channelList.layoutManager = LinearLayoutManager(requireContext())
        channelList.adapter = channelAdapter

        // EPG adapter
        // Tap on a programme: now -> live, past -> catch-up (timeshift), upcoming -> toast
        epgAdapter = ContentAdapter(LiveTvChannelAction(this, 3))
        epgList.layoutManager = LinearLayoutManager(requireContext())
        epgList.adapter = epgAdapter

        // Comparing with true also hides the panel when tvMode is null. The parent is hidden, not
        // the container, so the surrounding layout collapses too; only a parent that is a View can
        // be hidden.
        if (StreamUtils.tvMode != true) {
            previewContainer.parent.let { parent ->
                if (parent is View) {
                    parent.visibility = View.GONE // Hide the preview panel when preview is disabled
                }
            }
        }
        // Preview container click -> fullscreen play
        previewContainer.setOnClickListener {
            // Does nothing until a channel has been previewed; the keep-screen-on flag set by
            // showPreview is cleared before handing over to the fullscreen player.
            selectedChannel?.let { channel ->
                activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                requireContext().playStream(channel.streamUrl, channel.name, channel.id, isLive = true)
            }
        }
        // On focus with a selected channel but no running player (released by onPause or
        // playChannel), the play icon and hint replace the video; when focus leaves while a player
        // runs, the overlay is removed.
        previewContainer.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && selectedChannel != null) {
                if (previewPlayer == null) {
                    previewPlayIcon.visibility = View.VISIBLE
                    previewHint.visibility = View.VISIBLE
                    previewImage.visibility = View.GONE
                    previewPlayerView.visibility = View.GONE
                }
            } else if (previewPlayer != null) {
                previewHint.visibility = View.GONE
                previewPlayIcon.visibility = View.GONE
            }
        }

        // Search
        groupSearchInput.addTextChangedListener(SearchTextWatcher(this, 0))
        channelSearchInput.addTextChangedListener(SearchTextWatcher(this, 1))

        // Observe state
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops work for an older list once a newer one arrives. The highlight
            // is restored by group name, and if the view model's selected group is not in the new
            // list it falls back to the first group.
            viewModel.categoriesState.collectLatest { groups ->
                groupAdapter.submitList(groups)
                if (groups.isNotEmpty()) {
                    val idx = groups.indexOfFirst { it.name == viewModel.selectedGroup.value }
                    groupAdapter.selectedPosition = if (idx >= 0) idx else 0
                    // Redrawing every row clears the old highlight as well as drawing the new one.
                    groupAdapter.notifyDataSetChanged()
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.channelsState.collectLatest { channels ->
                channelAdapter.submitList(channels)
            }
        }
        // Observe EPG
        viewLifecycleOwner.lifecycleScope.launch {
            // Three states: null means a request is in flight (set by showPreview), an empty list
            // means no guide or no credentials, and anything else is shown.
            viewModel.epgState.collectLatest { programs ->
                when {
                    programs == null -> {
                        epgLoading.visibility = View.VISIBLE
                        epgEmpty.visibility = View.GONE
                        epgList.visibility = View.GONE
                    }
                    programs.isEmpty() -> {
                        epgLoading.visibility = View.GONE
                        epgEmpty.visibility = View.VISIBLE
                        epgList.visibility = View.GONE
                        previewNowPlaying.text = ""
                        epgAdapter.submitList(emptyList())
                    }
                    else -> {
                        epgLoading.visibility = View.GONE
                        epgEmpty.visibility = View.GONE
                        epgList.visibility = View.VISIBLE
                        epgAdapter.submitList(programs)
                        // Update "now playing" in preview
                        val now = programs.firstOrNull { it.isNow }
                            ?: programs.firstOrNull { !it.isPast }
                        if (now != null) {
                            previewNowPlaying.text = "${now.title} (${now.startTime}-${now.endTime})"
                        } else {
                            previewNowPlaying.text = ""
                        }
                    }
                }
            }
        }
    }

    /** Launch playback of a channel and sync full playback state to the player via PlayerChannelStore. */
    fun playChannel(channel: Channel) {
        // The inline player is released so that only the fullscreen player keeps a stream open;
        // when the preview gets focus again, the focus listener shows the play icon instead.
        previewPlayer?.release()
        previewPlayer = null
        previewPlayerView.player = null

        // Update last watched
        viewModel.viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            UpdateLastWatchedCoroutine(channel.id, viewModel)()
        }

        // Sync channel list + current index to the player
        val channels = channelAdapter.currentList
        // A channel missing from the list gives -1, which coerceAtLeast turns into 0. Example: for
        // ids [a, b, c], channel b gives index 1.
        val idx = channels.indexOfFirst { it.id == channel.id }.coerceAtLeast(0)

        // All four arrays are built from the same list in the same order, so one index addresses
        // the same channel in each, and currentIndex points into them.
        PlayerChannelStore.channelUrls = channels.map { it.streamUrl }.toTypedArray()
        PlayerChannelStore.channelTitles = channels.map { it.name }.toTypedArray()
        PlayerChannelStore.channelIds = channels.map { it.id }.toTypedArray()
        PlayerChannelStore.channelGroups = channels.map { it.groupTitle }.toTypedArray()
        PlayerChannelStore.currentIndex = idx

        // The loader is given the store only after the arrays are filled. It runs on IO in the
        // view's lifecycle scope, so it is cancelled if the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            ChannelGroupLoader(this@LiveTvFragment, PlayerChannelStore).load()
        }

        // This is called right after the loader is launched, so the player may start before the
        // loader finishes.
        requireContext().playStream(channel.streamUrl, channel.name, channel.id, isLive = true)
    }

    /** Show preview panel with inline ExoPlayer + EPG for a channel. */
    fun showPreview(channel: Channel) {
        // Without the preview flag the panel is hidden (onViewCreated), so no player is built.
        if (StreamUtils.tvMode != true) return
        // Keeps the screen on while the preview plays; onPause and the container click clear the
        // flag again.
        activity?.window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        selectedChannel = channel

        previewChannelName.text = channel.name
        previewImage.visibility = View.GONE
        previewPlayIcon.visibility = View.GONE
        previewHint.visibility = View.GONE

        // Show preview player view
        previewPlayerView.visibility = View.VISIBLE
        // Any earlier preview player is released before the new one replaces it, so switching
        // channels never leaves two preview players running.
        previewPlayer?.release()

        // Buffer sizes are in milliseconds: 8 s minimum and 45 s maximum buffered; playback starts
        // after 1.5 s, or after 2.5 s following a rebuffer. The last 10 s behind the play position
        // are retained, starting from a keyframe.
        val loadControl = androidx.media3.exoplayer.DefaultLoadControl.Builder()
            .setBufferDurationsMs(8000, 45000, 1500, 2500)
            .setPrioritizeTimeOverSizeThresholds(true)
            .setBackBuffer(10000, true)
            .build()
        val player = ExoPlayer.Builder(requireContext()).setLoadControl(loadControl).build()
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setMaxVideoSize(1024, 576) // Cap preview resolution
            .build()
        // Plays the preview at 30% of the player's full volume.
        player.setVolume(0.3f)

        // Timeouts are 10 s to connect and 12 s per read; cross-protocol redirects let a stream
        // move between http and https.
        val dataSourceFactory = androidx.media3.datasource.DefaultHttpDataSource.Factory()
            .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
            .setConnectTimeoutMs(10_000)
            .setReadTimeoutMs(12_000)
            .setAllowCrossProtocolRedirects(true)

        val streamUrl = channel.streamUrl
        // A ".m3u8" path picks HLS, also when a query string follows it.
        val mediaSource = if (Uri.parse(streamUrl).path.orEmpty().endsWith(".m3u8", ignoreCase = true)) {
            androidx.media3.exoplayer.hls.HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(MediaItem.fromUri(Uri.parse(streamUrl)))
        } else {
            // Any other path, e.g. a .ts stream, is read as a single progressive stream.
            androidx.media3.exoplayer.source.ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(streamUrl)))
        }
        // prepare starts loading and playWhenReady starts playback once enough is buffered. The
        // view and the field are set last, so previewPlayer always refers to the player being
        // shown.
        player.setMediaSource(mediaSource)
        player.prepare()
        player.playWhenReady = true
        previewPlayerView.player = player
        previewPlayer = player

        // Load EPG
        epgLoading.visibility = View.VISIBLE
        epgEmpty.visibility = View.GONE
        epgList.visibility = View.GONE
        previewNowPlaying.text = ""

        val prefs = viewModel.prefs
        // A missing preference and a stored null both become an empty string, so the check below
        // treats them alike.
        val xUrl = prefs.getString("xtream_url", "") ?: ""
        val xUser = prefs.getString("xtream_user", "") ?: ""
        val xPass = prefs.getString("xtream_pass", "") ?: ""

        // The guide is only requested when all three values are non-empty.
        if (xUrl.isNotEmpty() && xUser.isNotEmpty() && xPass.isNotEmpty()) {
            // null is the loading state in the epgState observer. The value must be set before the
            // request starts, or a fast result could be overwritten.
            viewModel._epgState.value = null // Reset to "loading" state
            viewModel.viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                LoadEpgCoroutine(xUrl, channel, xUser, xPass, viewModel)()
            }
        } else {
            // Without credentials the guide goes straight to its empty state, and the observer
            // then also clears the now-playing text.
            viewModel._epgState.value = emptyList()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reload categories
        viewModel.loadCategories()

        // Check if channel was changed in player, and sync group + channel + preview
        if (PlayerChannelStore.channelChangedInPlayer) {
            // The flag is cleared first, so a later resume does not repeat the sync.
            PlayerChannelStore.channelChangedInPlayer = false
            val newId = PlayerChannelStore.lastPlayedChannelId
            val newGroup = PlayerChannelStore.lastPlayedGroupTitle
            android.util.Log.i("LiveTV", "onResume channelChanged: newId=$newId newGroup=$newGroup")
            pendingChannelId = newId

            // Sync group selection visually
            if (newGroup.isNotEmpty()) {
                // selectGroup updates the view model. The highlight is moved here directly, so it
                // changes without waiting for a new group list.
                viewModel.selectGroup(newGroup)
                val groupIdx = groupAdapter.currentList.indexOfFirst { it.name == newGroup }
                if (groupIdx >= 0) {
                    val old = groupAdapter.selectedPosition
                    groupAdapter.selectedPosition = groupIdx
                    // Both the old and the new row are redrawn, so only one stays highlighted.
                    groupAdapter.notifyItemChanged(old)
                    groupAdapter.notifyItemChanged(groupIdx)
                    // post delays the scroll until the list has handled the change.
                    groupList.post { groupList.scrollToPosition(groupIdx) }
                }
            }

            // Wait for the channel list, then focus and preview the new channel
            viewLifecycleOwner.lifecycleScope.launch {
                // Polls up to 20 times, 250 ms apart (about 5 s in all), because the new group's
                // channels reach the adapter asynchronously through channelsState.
                var attempts = 0
                while (attempts < 20) {
                    val idx = channelAdapter.currentList.indexOfFirst { it.id == newId }
                    if (idx >= 0) {
                        channelList.scrollToPosition(idx)
                        // post waits for the scroll to lay out the row. The view holder can still
                        // be null if that row is not bound, and then only the preview runs.
                        channelList.post {
                            var vh = channelList.findViewHolderForAdapterPosition(idx)
                            vh?.itemView?.requestFocus()
                            // Preview the channel with this id
                            channelAdapter.currentList.firstOrNull { it.id == newId }?.let { showPreview(it) }
                        }
                        // Polling stops once the channel is found; if all 20 tries miss, nothing
                        // is focused or previewed.
                        break
                    }
                    // From the sixth try on, each retry logs the first five ids to show which list
                    // is loaded.
                    if (attempts >= 5) {
                        val summary = channelAdapter.currentList.take(5).map { it.id }
                        android.util.Log.w("LiveTV", "onResume channelChanged retry $attempts, channelIds sample: $summary")
                    }
                    kotlinx.coroutines.delay(250)
                    attempts++
                }
            }
        } else if (selectedChannel != null && previewPlayer == null) {
            // Restore preview when returning without channel change
            showPreview(selectedChannel!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After onPause this finds null and does nothing; clearing the field means a new view
        // starts without an old player.
        previewPlayer?.release()
        previewPlayer = null
    }

    override fun onPause() {
        super.onPause()
        // The inline player is released on every pause, e.g. when the fullscreen player opens, and
        // onResume rebuilds it for the selected channel.
        activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        previewPlayer?.release()
        previewPlayer = null
        previewPlayerView.player = null
    }
}
