/*
 * Plays one stream with libVLC inside video_container and lets the user zap through the channel
 * list held in PlayerChannelStore. onCreate reads the stream extras and the store's parallel
 * arrays, wires touch gestures, then calls startPlayback. Every later channel change goes through
 * zapTo, which updates the index, url, name and id fields before startPlayback tears down the old
 * MediaPlayer and builds a new one. The LibVLC instance is created once, reused across channels,
 * and released only in onDestroy. Player events, gestures and overlay timers call back into this
 * activity through runnables and listeners that are handed this, so much of its state is kept in
 * public vars.
 */
package com.quanenor.app.presentation.player

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.player.ActionClickListener
import app.player.ChannelInfo
import app.player.ChannelWatchedVlcRecorder
import app.player.FocusColorListener
import app.player.FocusRunnable
import app.player.ItemFocusListener
import app.player.IjkVlcGestureListener
import app.player.PlayerTouchListener
import app.player.SwipeAction
import app.player.VlcOverlayAction
import app.presentation.binding.ClickListener
import com.quanenor.app.R
import dispatch.DispatchRunnable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/** libVLC player: the video renders into a VLCVideoLayout inside video_container. */
class VLCPlayerActivity : FragmentActivity() {

    companion object {
        /**
         * Delegates to IJKPlayerActivity.cleanTitle, so both players show a channel name in the
         * same form.
         */
        fun formatTitle(title: String): String = IJKPlayerActivity.cleanTitle(title)
    }

    /**
     * Built on the first successful startPlayback and kept across channel changes; only onDestroy
     * releases it and sets it back to null.
     */
    var libVLC: LibVLC? = null
    /**
     * Set only after a stream is fully set up, and cleared by releasePlayer. After an error it
     * stays null, so the ?. calls in the lifecycle methods do nothing.
     */
    var mediaPlayer: MediaPlayer? = null
    lateinit var videoContainer: FrameLayout
    lateinit var overlayTop: View
    lateinit var engineBadge: View
    lateinit var helpBar: View
    lateinit var overlayStatus: TextView
    lateinit var overlayTitle: TextView
    val handler = Handler(Looper.getMainLooper())
    /**
     * A single shared instance, so showOverlay and hideControls can remove the pending fade with
     * removeCallbacks before posting or running it again.
     */
    val overlayAction = VlcOverlayAction(this, VlcOverlayAction.ACTION_FADE_OVERLAYS)

    /**
     * startPlayback resets this to false for every new stream.
     */
    var overlayDismissed = false
    /**
     * stopPlayback raises this by one on each playback error.
     */
    var statusCount = 0
    /**
     * Set to true while the channel panel is open and back to false when it closes.
     */
    var suppressBufferingStatus = false
    /**
     * startPlayback resets this to 0, and stopPlayback sets it to 1 on error.
     */
    var bufferingState = 0
    @JvmField
    var aspectMode = 0

    var scrollX = 0f
    var scrollY = 0f
    var volumeDelta = 0f
    var brightnessDelta = 0f
    var swipeAction = SwipeAction.NONE

    var streamUrl = ""
    var channelName = ""
    var channelId = ""
    /**
     * Parallel arrays: one index picks a channel's url, title and id. The titles and ids arrays
     * may be shorter than the urls array, which zapTo handles with getOrNull.
     */
    var channelUrls: Array<String> = emptyArray()
    var channelTitles: Array<String> = emptyArray()
    var channelIds: Array<String> = emptyArray()
    var channelIndex = 0
    /**
     * Non-null exactly while the channel panel is open; showChannelPanel and dispatchKeyEvent
     * branch on it.
     */
    var channelPanel: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake for as long as this window is shown.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_vlc_player)
        videoContainer = findViewById(R.id.video_container)
        overlayTop = findViewById(R.id.overlay_top)
        engineBadge = findViewById(R.id.engine_badge)
        helpBar = findViewById(R.id.help_bar)
        overlayStatus = findViewById(R.id.overlay_status)
        overlayTitle = findViewById(R.id.overlay_title)

        // Missing extras become empty strings. An empty url finishes the activity below, before
        // any player or listener is set up.
        streamUrl = intent.getStringExtra("stream_url") ?: ""
        channelName = intent.getStringExtra("stream_title") ?: ""
        channelId = intent.getStringExtra("channel_id") ?: ""
        // The list comes from the shared store rather than the intent, so zapping covers whatever
        // list the caller placed there.
        channelUrls = PlayerChannelStore.channelUrls
        channelTitles = PlayerChannelStore.channelTitles
        channelIds = PlayerChannelStore.channelIds
        channelIndex = PlayerChannelStore.currentIndex
        if (streamUrl.isEmpty()) {
            finish()
            return
        }

        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The system touch slop is passed as the gesture threshold, and the listener also receives
        // the AudioManager.
        val detector = GestureDetector(this, IjkVlcGestureListener(this, ViewConfiguration.get(this).scaledTouchSlop.toFloat(), am))
        videoContainer.setOnTouchListener(PlayerTouchListener(2, detector))
        // Every layout change of the container posts a scale refresh. Posting defers it until the
        // current layout pass has finished, so the new size is known.
        videoContainer.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> v.post(VlcOverlayAction(this, VlcOverlayAction.ACTION_REFRESH_SCALE)) }
        refreshUi()
        startPlayback(streamUrl)
    }

    fun startPlayback(url: String) {
        // The old player and its video layout are removed first; otherwise two players and two
        // layouts would be attached to the container at once.
        releasePlayer()
        bufferingState = 0
        overlayDismissed = false
        try {
            // LibVLC ends the whole process when its native part is missing: load it here first, so that
            // failure takes the error path below instead.
            if (libVLC == null) for (lib in listOf("c++_shared", "vlc", "vlcjni")) System.loadLibrary(lib)
            // The instance is built only once, with 1500 ms of network caching and HTTP reconnect
            // enabled; later calls reuse it.
            val vlc = libVLC ?: LibVLC(this, arrayListOf("--network-caching=1500", "--http-reconnect")).also { libVLC = it }
            val mp = MediaPlayer(vlc)
            val layout = VLCVideoLayout(this)
            // Index 0 puts the video beneath the overlay views that the container already holds.
            // releasePlayer relies on this when it removes views from the front.
            videoContainer.addView(layout, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            mp.attachViews(layout, null, false, false)
            // Buffering events go to DispatchRunnable type 20. Errors go to type 21 with the url,
            // which is the same call the catch block makes. Vout events are posted to the main
            // handler.
            mp.setEventListener { event ->
                when (event.type) {
                    MediaPlayer.Event.Buffering -> DispatchRunnable(this, 20, event).run()
                    MediaPlayer.Event.Vout -> handler.post(VlcOverlayAction(this, VlcOverlayAction.ACTION_REAPPLY_ASPECT))
                    MediaPlayer.Event.EncounteredError -> DispatchRunnable(url, 21, this).run()
                }
            }
            val media = Media(vlc, Uri.parse(url))
            // Every HTTP request for this media carries a desktop browser user agent.
            media.addOption(":http-user-agent=Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
            mp.media = media
            // This drops only this method's reference to the media; the player keeps the media it
            // was given.
            media.release()
            mediaPlayer = mp
            mp.play()
        } catch (e: Throwable) {
            Log.e("VLCPlayer", "libVLC unavailable: ${e.javaClass.simpleName}: ${e.message}")
            DispatchRunnable(url, 21, this).run()
        }
        // Records the watch on an IO coroutine tied to the activity lifecycle. It runs whenever
        // the channel has an id, even if playback setup failed above.
        if (channelId.isNotEmpty()) lifecycleScope.launch(Dispatchers.IO) { ChannelWatchedVlcRecorder(this@VLCPlayerActivity).record() }
    }

    private fun releasePlayer() {
        mediaPlayer?.let {
            // The listener is cleared first, so a late event from the stopping player cannot reach
            // the buffering or error paths.
            it.setEventListener(null)
            it.stop()
            it.detachViews()
            it.release()
        }
        mediaPlayer = null
        // Removes VLCVideoLayout children from the front only and stops at the first other view,
        // so the overlays stay in place.
        while (videoContainer.childCount > 0 && videoContainer.getChildAt(0) is VLCVideoLayout) videoContainer.removeViewAt(0)
    }

    /** The error path: playback stops and the status line says so until another channel starts. */
    fun stopPlayback() {
        releasePlayer()
        bufferingState = 1
        overlayStatus.text = getString(R.string.player_error)
        overlayStatus.visibility = View.VISIBLE
        statusCount++
        showOverlay(5000L)
    }

    /**
     * Scale 0 lets libVLC fit the video to the view in every mode. Mode 1 forces 16:9, mode 2
     * forces 4:3, and mode 3 uses the container's own ratio, so a 1920x1080 container gives
     * "1920:1080". Mode 0 clears any forced ratio.
     */
    fun setAspectMode(mode: Int) {
        aspectMode = mode
        val mp = mediaPlayer ?: return
        when (mode) {
            1 -> { mp.scale = 0f; mp.aspectRatio = "16:9" }
            2 -> { mp.scale = 0f; mp.aspectRatio = "4:3" }
            3 -> { mp.scale = 0f; mp.aspectRatio = "${videoContainer.width}:${videoContainer.height}" }
            else -> { mp.aspectRatio = null; mp.scale = 0f }
        }
    }

    fun refreshUi() {
        overlayTitle.text = formatTitle(channelName)
        showOverlay(5000L)
    }

    /**
     * Cancels any running fade and any pending hide, makes the three views fully opaque, then
     * schedules the fade after ms. Each call restarts the timer.
     */
    fun showOverlay(ms: Long) {
        handler.removeCallbacks(overlayAction)
        for (v in listOf(overlayTop, engineBadge, helpBar)) {
            v.animate().cancel()
            v.alpha = 1f
            v.visibility = View.VISIBLE
        }
        handler.postDelayed(overlayAction, ms)
    }

    fun isControlsVisible(): Boolean = overlayTop.visibility == View.VISIBLE

    /**
     * Drops the pending fade and runs it at once, so the controls hide immediately.
     */
    fun hideControls() {
        handler.removeCallbacks(overlayAction)
        overlayAction.run()
    }

    /**
     * Any url that does not end in .mp4 or .mkv counts as live, including a .mp4 url with a query
     * string after the extension.
     */
    fun isLive(): Boolean = !(streamUrl.endsWith(".mp4") || streamUrl.endsWith(".mkv"))

    /**
     * Wraps around: with 3 channels, index 2 goes to 0. With an empty list, zapTo(0) fails its
     * bounds check and shows the no-channels message.
     */
    fun nextChannel() = zapTo(if (channelIndex < channelUrls.size - 1) channelIndex + 1 else 0)

    /**
     * Wraps around: with 3 channels, index 0 goes to 2. With an empty list, the target is -1,
     * which zapTo rejects.
     */
    fun previousChannel() = zapTo(if (channelIndex > 0) channelIndex - 1 else channelUrls.size - 1)

    private fun zapTo(index: Int) {
        if (index !in channelUrls.indices) {
            overlayStatus.text = getString(R.string.player_no_channels)
            overlayStatus.visibility = View.VISIBLE
            return
        }
        // All channel fields are updated before startPlayback, because the watch recorder and
        // refreshUi read them.
        channelIndex = index
        streamUrl = channelUrls[index]
        channelName = channelTitles.getOrNull(index) ?: ""
        channelId = channelIds.getOrNull(index) ?: ""
        // Publishes the change through the store: the id, and the group that lists it. The group
        // is an empty string when no group contains the id.
        PlayerChannelStore.channelChangedInPlayer = true
        PlayerChannelStore.lastPlayedChannelId = channelId
        PlayerChannelStore.lastPlayedGroupTitle = PlayerChannelStore.allGroups.entries
            .firstOrNull { e -> e.value.any { it.channelId == channelId } }?.key ?: ""
        overlayStatus.visibility = View.GONE
        startPlayback(streamUrl)
        refreshUi()
    }

    /** The channel panel: groups on the left, the channels of the picked group on the right. */
    fun showChannelPanel() {
        // Only one panel can exist at a time; a second call does nothing while one is open.
        if (channelPanel != null) return
        val groups = PlayerChannelStore.allGroups
        if (groups.isEmpty()) {
            overlayStatus.text = getString(R.string.player_no_channels)
            overlayStatus.visibility = View.VISIBLE
            return
        }
        // The panel covers 60% of the screen width and is anchored to the start edge.
        val panelW = (resources.displayMetrics.widthPixels * 0.60).toInt()
        val panel = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(0xDD111111.toInt())
            layoutParams = FrameLayout.LayoutParams(panelW, FrameLayout.LayoutParams.MATCH_PARENT).apply { gravity = Gravity.START }
            setPadding(12, 20, 12, 20)
        }
        val groupCol = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val channelCol = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        groupCol.addView(header(R.string.player_groups))
        channelCol.addView(header(R.string.player_channels))
        // Opens on the group that holds the current channel, falling back to the first group. The
        // empty check above guarantees that a first group exists.
        val initGroup = groups.entries.firstOrNull { e -> e.value.any { it.channelId == channelId } }?.key ?: groups.keys.first()
        // A single mutable holder for the selected group, shared by every tab's click and focus
        // listener.
        val selected = Ref.ObjectRef<String>()
        selected.element = initGroup
        for (name in groups.keys) {
            val tab = TextView(this).apply {
                text = "$name (${groups[name]?.size ?: 0})"
                setTextColor(if (name == initGroup) 0xFFFF4444.toInt() else 0xFFCCCCCC.toInt())
                textSize = 13f
                setPadding(12, 10, 12, 10)
                isFocusable = true
                isFocusableInTouchMode = true
            }
            tab.setOnClickListener(ActionClickListener(selected, name, this, channelCol, groups, groupCol, tab, 1))
            tab.onFocusChangeListener = FocusColorListener(name, selected, 3)
            groupCol.addView(tab)
        }
        fillChannels(channelCol, groups[initGroup] ?: emptyList())
        panel.addView(ScrollView(this).apply { layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f); addView(groupCol) })
        panel.addView(ScrollView(this).apply { layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f); addView(channelCol) })
        channelPanel = panel
        suppressBufferingStatus = true
        findViewById<FrameLayout>(android.R.id.content).addView(panel)
        // Focus is requested in a post, after the panel has been added and laid out.
        channelCol.post(FocusRunnable(channelCol, 3))
    }

    private fun header(res: Int) = TextView(this).apply {
        text = getString(res); setTextColor(0xFFFF6600.toInt()); textSize = 15f; setPadding(8, 4, 8, 12)
    }

    fun fillChannels(container: LinearLayout, channels: List<ChannelInfo>) {
        // Keeps child 0, the header, and removes every row after it.
        while (container.childCount > 1) container.removeViewAt(1)
        for (ch in channels) {
            val row = TextView(this).apply {
                tag = ch.channelId
                text = formatTitle(ch.channelName)
                // The channel that is playing now is drawn in red.
                setTextColor(if (ch.channelId == channelId) 0xFFFF4444.toInt() else 0xFFCCCCCC.toInt())
                textSize = 14f
                setPadding(12, 10, 12, 10)
                isFocusable = true
                isFocusableInTouchMode = true
            }
            row.setOnClickListener(ClickListener(this, 8, ch))
            row.onFocusChangeListener = ItemFocusListener(ch, this, 3)
            container.addView(row)
        }
    }

    fun closeChannelPanel() {
        val panel = channelPanel ?: return
        // The field is cleared at once, so key handling returns to player mode. The posted
        // FocusRunnable handles the rest.
        channelPanel = null
        suppressBufferingStatus = false
        panel.post(FocusRunnable(panel, 2))
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN is handled; key-up events go to the default handling.
        if (event.action != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event)
        if (channelPanel != null) {
            // While the panel is open, only BACK is consumed, and it closes the panel. Other keys
            // reach the panel's views.
            if (event.keyCode != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event)
            closeChannelPanel()
            return true
        }
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> nextChannel()
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> previousChannel()
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> showChannelPanel()
            // Left and right cycle through the modes 0 → 1 → 2 → 3 → 0.
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> setAspectMode((aspectMode + 1) % 4)
            else -> return super.dispatchKeyEvent(event)
        }
        // Every key handled here also shows the overlay for 5 seconds.
        showOverlay(5000L)
        return true
    }

    override fun onStop() {
        super.onStop()
        // Pauses when the activity is no longer visible. onRestart resumes, which runs only on a
        // return and not on the first start.
        mediaPlayer?.pause()
    }

    override fun onRestart() {
        super.onRestart()
        mediaPlayer?.play()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every pending callback on the handler, including the overlay fade.
        handler.removeCallbacksAndMessages(null)
        // The guard covers a destroy that happens before onCreate assigned videoContainer. The
        // player is released before the LibVLC instance it was built on.
        if (this::videoContainer.isInitialized) releasePlayer()
        libVLC?.release()
        libVLC = null
    }
}
