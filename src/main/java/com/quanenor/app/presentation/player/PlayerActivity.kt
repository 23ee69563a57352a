/*
 * Plays one stream in ExoPlayer and lets the user step through a channel list held in
 * PlayerChannelStore. onCreate reads the stream from the intent and the list and start index from
 * the store, finishing at once when no URL arrives, then builds the player and wires buttons,
 * touch gestures and keys. playChannel swaps only the media source on the running player and
 * writes the switch back to the store. The title and control overlay appears on key presses and
 * actions, and restartAutoHide posts hideTask 5 s after its latest call.
 */
package com.quanenor.app.presentation.player

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.OptIn
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.actions.DispatchRunnable
import app.multiscreen.ItemClickListener
import app.player.ExoAspectMode
import app.player.ChannelInfo
import app.player.ChannelWatchedRecorder
import app.player.ChannelWatchedSaver
import app.player.EpgLoader
import app.player.ItemFocusListener
import app.player.PlayerControlListener
import app.player.PlayerEventListener
import app.player.PlayerGestureListener
import app.player.PlayerOverlayRunnable
import app.player.PlayerTouchListener
import app.player.SelectionFocusListener
import app.presentation.binding.ClickListener
import app.presentation.binding.FocusListener
import com.quanenor.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Media3 ExoPlayer in a PlayerView, with the same overlay, zapping and channel panel as IJKPlayerActivity. */
class PlayerActivity : FragmentActivity() {

    companion object {
        fun formatTitle(title: String): String = IJKPlayerActivity.cleanTitle(title)
    }

    /**
     * Null until rebuildPlayer runs and again after onDestroy; every use goes through ?. or an
     * early return.
     */
    var player: ExoPlayer? = null
    lateinit var playerView: PlayerView
    val handler = Handler(Looper.getMainLooper())
    /**
     * One instance is both posted and removed, so removeCallbacks always finds the pending hide; a
     * new instance per call would leave old ones running.
     */
    val hideTask = DispatchRunnable(18, this)

    lateinit var overlayTop: View
    lateinit var controlsBar: View
    lateinit var overlayTitle: TextView
    lateinit var overlayEpgNow: TextView
    lateinit var btnLock: TextView
    lateinit var btnAspect: TextView
    lateinit var btnPrev: TextView
    lateinit var btnPlayPause: TextView
    lateinit var btnNext: TextView
    lateinit var btnDecoder: TextView

    var currentUrl = ""
    var channelName = ""
    var channelId = ""
    var retryCount = 0
    val maxRetries = 5

    /**
     * Parallel arrays: index i in each describes the same channel. Names, ids and groups are read
     * with getOrNull, so shorter arrays yield empty text instead of throwing.
     */
    var streamUrls: Array<String> = emptyArray()
    var channelNames: Array<String> = emptyArray()
    var channelIds: Array<String> = emptyArray()
    var groupTitles: Array<String> = emptyArray()
    var channelIndex = 0
    var selectedGroup = ""
    var channelPanel: LinearLayout? = null

    var controlsVisible = false
    var locked = false
    var hwDecoder = true
    var aspectIndex = 0
    /**
     * aspectIndex indexes this list, starting at 0 on Auto, so the list order decides which mode
     * each index means.
     */
    val aspectModes = listOf(
        ExoAspectMode("Auto", AspectRatioFrameLayout.RESIZE_MODE_FIT, 0f),
        ExoAspectMode("16:9", AspectRatioFrameLayout.RESIZE_MODE_FILL, 16f / 9f),
        ExoAspectMode("4:3", AspectRatioFrameLayout.RESIZE_MODE_FILL, 4f / 3f),
        ExoAspectMode("Fill", AspectRatioFrameLayout.RESIZE_MODE_FILL, -1f),
        ExoAspectMode("Zoom", AspectRatioFrameLayout.RESIZE_MODE_ZOOM, -2f)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_player)
        playerView = findViewById(R.id.player_view)
        // The built-in Media3 controller is off because the activity supplies its own overlay and
        // buttons.
        playerView.useController = false
        overlayTop = findViewById(R.id.overlay_top)
        controlsBar = findViewById(R.id.player_controls_bar)
        overlayTitle = findViewById(R.id.overlay_title)
        overlayEpgNow = findViewById(R.id.overlay_epg_now)
        btnLock = findViewById(R.id.btn_lock)
        btnAspect = findViewById(R.id.btn_aspect)
        btnPrev = findViewById(R.id.btn_prev)
        btnPlayPause = findViewById(R.id.btn_play_pause)
        btnNext = findViewById(R.id.btn_next)
        btnDecoder = findViewById(R.id.btn_decoder)
        val buttons = listOf<TextView>(btnLock, findViewById(R.id.btn_info), btnAspect, btnPrev, btnPlayPause, btnNext,
            findViewById(R.id.btn_channels), btnDecoder, findViewById(R.id.btn_settings))
        val focus = FocusListener(11, this)
        // i is the button's position in this list and goes to PlayerControlListener, so reordering
        // the list changes the index each button passes.
        buttons.forEachIndexed { i, btn ->
            btn.setOnClickListener(PlayerControlListener(this, i))
            btn.onFocusChangeListener = focus
            btn.alpha = 0.7f
        }

        currentUrl = intent.getStringExtra("stream_url") ?: ""
        channelName = intent.getStringExtra("stream_title") ?: ""
        channelId = intent.getStringExtra("channel_id") ?: ""
        streamUrls = PlayerChannelStore.channelUrls
        channelNames = PlayerChannelStore.channelTitles
        channelIds = PlayerChannelStore.channelIds
        groupTitles = PlayerChannelStore.channelGroups
        channelIndex = PlayerChannelStore.currentIndex

        // This runs before the empty-URL check, so a launch with a channel id but no URL still
        // starts the record job before finishing.
        if (channelId.isNotEmpty()) lifecycleScope.launch(Dispatchers.IO) { ChannelWatchedRecorder(this@PlayerActivity).record() }
        // With no URL there is nothing to play; returning skips the player, overlay and touch
        // setup.
        if (currentUrl.isEmpty()) {
            finish()
            return
        }
        rebuildPlayer()
        overlayTitle.text = formatTitle(channelName)
        showOverlay()
        loadEpg()
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        playerView.setOnTouchListener(PlayerTouchListener(1, GestureDetector(this, PlayerGestureListener(this, am))))
    }

    @OptIn(UnstableApi::class)
    fun rebuildPlayer() {
        // With hwDecoder off, the usual decoder list is reordered by
        // getDecoderInfosSortedBySoftwareOnly so software-only decoders come first.
        val selector = if (hwDecoder) MediaCodecSelector.DEFAULT else MediaCodecSelector { mime, secure, tunneling ->
            MediaCodecUtil.getDecoderInfosSortedBySoftwareOnly(MediaCodecUtil.getDecoderInfos(mime, secure, tunneling))
        }
        // The selector is fixed when the player is built, so a change of hwDecoder takes effect
        // only through a new rebuildPlayer call.
        val exoPlayer = ExoPlayer.Builder(this, DefaultRenderersFactory(this).setMediaCodecSelector(selector)).build()
        exoPlayer.addListener(PlayerEventListener(this, exoPlayer))
        playerView.player = exoPlayer
        player = exoPlayer
        exoPlayer.setMediaSource(buildMediaSource(currentUrl))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    @OptIn(UnstableApi::class)
    fun buildMediaSource(url: String): MediaSource {
        // Cross-protocol redirects are allowed because DefaultHttpDataSource otherwise refuses an
        // http to https redirect or the reverse.
        val factory = DefaultHttpDataSource.Factory()
            .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
            .setAllowCrossProtocolRedirects(true)
        val item = MediaItem.fromUri(Uri.parse(url))
        return if (url.contains(".m3u8", ignoreCase = true)) HlsMediaSource.Factory(factory).createMediaSource(item)
        else ProgressiveMediaSource.Factory(factory).createMediaSource(item)
    }

    /**
     * Only exact lowercase .mp4 or .mkv endings count as not live: a.MP4 or a.mp4?x=1 counts as
     * live.
     */
    fun isLiveStream(): Boolean = !(currentUrl.endsWith(".mp4") || currentUrl.endsWith(".mkv"))

    fun loadEpg() {
        if (!isLiveStream()) return
        val prefs = getSharedPreferences("shine_player_prefs", MODE_PRIVATE)
        val serverUrl = prefs.getString("xtream_url", "") ?: ""
        val user = prefs.getString("xtream_user", "") ?: ""
        val pass = prefs.getString("xtream_pass", "") ?: ""
        // An empty password is still allowed; only a missing server URL, user or channel id stops
        // the load.
        if (serverUrl.isEmpty() || user.isEmpty() || channelId.isEmpty()) return
        // removePrefix turns live_123 into 123 and leaves ids without the prefix as they are.
        lifecycleScope.launch(Dispatchers.IO) { EpgLoader(serverUrl, user, pass, channelId.removePrefix("live_"), this@PlayerActivity).load() }
    }

    fun showOverlay() {
        overlayTop.visibility = View.VISIBLE
        controlsBar.visibility = View.VISIBLE
        controlsVisible = true
        restartAutoHide()
    }

    fun hideControls() {
        overlayTop.visibility = View.GONE
        controlsBar.visibility = View.GONE
        controlsVisible = false
    }

    fun onDelayedAction() = hideControls()

    /** Restarts the 5 s auto-hide of the overlay. */
    fun restartAutoHide() {
        // Removing first keeps at most one pending hide: shown at 0 s and restarted at 3 s, the
        // overlay hides at 8 s, not 5 s.
        handler.removeCallbacks(hideTask)
        handler.postDelayed(hideTask, 5000)
    }

    fun showMessage(msg: String) {
        // The message replaces the title until playChannel writes the channel title again.
        overlayTitle.text = msg
        showOverlay()
    }

    fun togglePlayPause() {
        val exoPlayer = player ?: return
        // Toggles from isPlaying, not playWhenReady: while buffering isPlaying is false, so a
        // press sets playWhenReady to true even if it already was.
        exoPlayer.playWhenReady = !exoPlayer.isPlaying
        restartAutoHide()
    }

    fun playChannel(index: Int) {
        // Out-of-range indices such as -1 or streamUrls.size are ignored, leaving the current
        // channel playing.
        if (index < 0 || index >= streamUrls.size) return
        currentUrl = streamUrls[index]
        channelName = channelNames.getOrNull(index) ?: ""
        channelId = channelIds.getOrNull(index) ?: ""
        retryCount = 0
        PlayerChannelStore.channelChangedInPlayer = true
        PlayerChannelStore.lastPlayedChannelId = channelId
        // The group is the first allGroups entry that holds a channel with this id, else
        // groupTitles[index], else empty.
        PlayerChannelStore.lastPlayedGroupTitle = PlayerChannelStore.allGroups.entries
            .firstOrNull { e -> e.value.any { it.channelId == channelId } }?.key ?: groupTitles.getOrNull(index) ?: ""
        overlayTitle.text = formatTitle(channelName)
        // Hidden so the previous channel's EPG text is not shown under the new title.
        overlayEpgNow.visibility = View.GONE
        showOverlay()
        // The existing player is reused with a new media source, so listeners and the decoder
        // choice carry over.
        player?.let { it.setMediaSource(buildMediaSource(currentUrl)); it.prepare(); it.playWhenReady = true }
        loadEpg()
        if (channelId.isNotEmpty()) lifecycleScope.launch(Dispatchers.IO) { ChannelWatchedSaver(this@PlayerActivity).save() }
    }

    private fun channelRow(text: String, tagValue: Any, selected: Boolean) = TextView(this).apply {
        this.text = formatTitle(text)
        tag = tagValue
        setTextColor(if (selected) 0xFFFF4444.toInt() else 0xFFCCCCCC.toInt())
        textSize = 14f
        setPadding(12, 10, 12, 10)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun fillChannels(container: LinearLayout, channels: List<ChannelInfo>) {
        // Child 0 is kept and all later rows removed, so repeated fills don't stack rows.
        while (container.childCount > 1) container.removeViewAt(1)
        for (ch in channels) {
            // tag holds the channel id here but an Int index in fillChannelIndices, so readers of
            // tag depend on which filler built the panel.
            val row = channelRow(ch.channelName, ch.channelId, ch.channelId == channelId)
            row.setOnClickListener(ClickListener(this, 7, ch))
            row.onFocusChangeListener = ItemFocusListener(ch, this, 2)
            container.addView(row)
        }
    }

    fun fillChannelIndices(container: LinearLayout, indices: List<Int>) {
        while (container.childCount > 1) container.removeViewAt(1)
        for (idx in indices) {
            val row = channelRow(channelNames.getOrNull(idx) ?: "?", idx, idx == channelIndex)
            row.setOnClickListener(ItemClickListener(idx, 3, this))
            row.onFocusChangeListener = SelectionFocusListener(idx, this, 1)
            container.addView(row)
        }
    }

    fun closeChannelPanel() {
        val panel = channelPanel ?: return
        // Slides the panel left by its own width over 200 ms; PlayerOverlayRunnable runs only
        // after the slide ends, and channelPanel stays set meanwhile.
        panel.animate().translationX(-panel.width.toFloat()).setDuration(200)
            .withEndAction(PlayerOverlayRunnable(this, panel)).start()
        showOverlay()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK && channelPanel != null) {
            closeChannelPanel()
            return true
        }
        // Any key down while controls are hidden and no panel is open shows the overlay; the event
        // still reaches super, so the same press also acts.
        if (event.action == KeyEvent.ACTION_DOWN && !controlsVisible && channelPanel == null) {
            showOverlay()
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) btnPlayPause.requestFocus()
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.play()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the pending hide so it cannot touch views after destroy.
        handler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
    }
}
