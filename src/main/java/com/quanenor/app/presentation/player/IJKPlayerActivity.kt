/*
 * Runs a full-screen, landscape stream player that plays one URL through IjkMediaPlayer when
 * StreamUtils.tvMode is true and through the platform MediaPlayer otherwise, and lets the viewer
 * zap through a channel list held in parallel arrays from PlayerChannelStore. onCreate binds the
 * overlay views, adds a SurfaceView and reads the first stream from the intent. Playback starts
 * only when surfaceCreated calls preparePlayer, which releases any previous player, requests audio
 * focus and builds a new engine that prepares asynchronously. Remote keys go through
 * dispatchKeyEvent, which routes them to the side channel panel, the visible overlay or
 * handleHiddenKey, in that order. Errors count retryCount up toward maxRetries with a growing
 * delay, while switchToChannel resets it and records the new channel in PlayerChannelStore.
 */
package com.quanenor.app.presentation.player

import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.presentation.binding.ClickListener
import app.presentation.binding.FocusListener
import tasks.ClockTicker
import com.quanenor.app.R
import dispatch.DispatchRunnable
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.multiscreen.ItemClickListener
import app.player.AspectMode
import app.player.ChannelInfo
import app.player.EpgFetchCoroutine
import app.player.FocusRunnable
import app.player.FocusColorListener
import app.player.IjkPlayerListener
import app.player.ItemFocusListener
import app.player.MarkLastWatchedCoroutine
import app.player.MediaErrorListener
import app.player.MediaInfoListener
import app.player.MediaPreparedListener
import app.player.PlayerClickListener
import app.player.IjkVlcGestureListener
import app.player.PlayerTouchListener
import app.player.SaveLastWatchedCoroutine
import app.player.ScrollToChildTask
import app.player.SelectionFocusListener
import app.player.TrackTabClickListener
import app.player.UiUpdateTask
import utils.StreamUtils
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * IJKPlayerActivity — full-screen player backed by IjkMediaPlayer or MediaPlayer.
 */
class IJKPlayerActivity : FragmentActivity(), SurfaceHolder.Callback {

    companion object {
        /**
         * Read on every call rather than cached, so each engine choice (create, start, pause,
         * seek, position, size) follows the current StreamUtils.tvMode; null counts as false and
         * selects MediaPlayer.
         */
        fun isIjkEnabled(): Boolean = StreamUtils.tvMode ?: false

        /**
         * Strips one leading pipe-delimited tag with the whitespace after it, then one leading
         * number with its whitespace, then trims: "|FR| 101 News " becomes "101 News " and then
         * "News". A leading number with no whitespace after it is kept.
         */
        fun cleanTitle(title: String): String {
            return title.replace(Regex("^\\|[^|]+\\|\\s*"), "").replace(Regex("^\\d+\\s+"), "").trim()
        }

        /**
         * Formats milliseconds as H:MM:SS, with hours neither wrapped nor padded; 3,725,000 ms is
         * 3725 s, giving 1:02:05. Sub-second remainders are dropped by the integer division.
         */
        fun formatTime(ms: Long): String {
            val s = ms / 1000
            return String.format("%d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60)
        }
    }

    // Components
    var ijkPlayer: IjkMediaPlayer? = null
    /**
     * At most one of ijkPlayer and mediaPlayer is non-null at a time, because preparePlayer calls
     * releasePlayers before creating either one.
     */
    var mediaPlayer: MediaPlayer? = null
    lateinit var videoContainer: FrameLayout
    var surfaceView: SurfaceView? = null
    /**
     * Surface of the SurfaceView. It is set in surfaceCreated and surfaceChanged and cleared in
     * surfaceDestroyed, and new players are bound to whatever value it holds when they are
     * created.
     */
    var surface: Surface? = null

    // Overlay
    lateinit var overlayTop: View
    lateinit var overlayBottom: View
    lateinit var overlayTitle: TextView
    lateinit var overlayLiveBadge: TextView
    lateinit var overlayClock: TextView
    lateinit var overlayCurrentTime: TextView
    lateinit var overlayDuration: TextView
    lateinit var progressBar: SeekBar
    lateinit var overlayEpgNow: TextView
    lateinit var controlsBar: View
    lateinit var btnLock: TextView
    lateinit var btnInfo: TextView
    lateinit var btnAspect: TextView
    lateinit var btnPrev: TextView
    lateinit var btnPlayPause: TextView
    lateinit var btnNext: TextView
    lateinit var btnChannels: TextView
    lateinit var btnSettings: TextView

    /**
     * Checked by playNextChannel and playPreviousChannel, which refuse to zap while it is true.
     */
    var hasStreamError = false
    var savedPosition = 0
    /**
     * Tracks whether the overlay and controls are shown. showOverlay sets it, hideControls clears
     * it, and dispatchKeyEvent uses it to choose between the overlay key handling and
     * handleHiddenKey.
     */
    var overlayVisible = false
    var audioManager: AudioManager? = null
    /**
     * Kept so that onDestroy can abandon the same request on API 26 and above; preparePlayer
     * replaces it each time it builds a player.
     */
    var audioFocusRequest: AudioFocusRequest? = null

    /**
     * Main-thread handler that carries the clock task, the auto-hide task and delayed retries;
     * onDestroy removes all of its callbacks at once.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * 24-hour hours and minutes in the device's default locale.
     */
    val clockFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    // Stream info
    var currentUrl = ""
    var currentTitle = ""
    var currentChannelId = ""
    @JvmField
    var retryCount = 0
    /**
     * Upper bound for retryCount in onPlayerError. It allows five retries with delays of 2, 4, 6,
     * 8 and 10 seconds, after which only the final error task runs.
     */
    val maxRetries = 5

    // Channel list for zapping
    var channelUrls: Array<String> = emptyArray()
    /**
     * channelUrls, channelTitles, channelIds and channelGroups are parallel arrays indexed by
     * currentIndex. Lookups into the last three tolerate shorter arrays by falling back to empty
     * strings or "?".
     */
    var channelTitles: Array<String> = emptyArray()
    var channelIds: Array<String> = emptyArray()
    var channelGroups: Array<String> = emptyArray()
    /**
     * Index of the playing channel within the arrays. The wrap-around in the zap methods and the
     * bounds check in switchToChannel keep it in range.
     */
    var currentIndex = 0
    var aspectIndex = 0
    var controlsLocked = false

    /**
     * Posted 5 s after each scheduleHideOverlay and cancelled by keepOverlayVisible and by any
     * later scheduling, so only the latest schedule fires.
     */
    val hideOverlayTask = UiUpdateTask(this, 9)
    /**
     * Posted once from onCreate, after the overlay is first shown.
     */
    val clockTask = ClockTicker(11, this)

    // Player readiness
    var surfaceReady = false

    /**
     * Display options. Entries with a positive value are fixed width-to-height ratios, while 0, -1
     * and -2 mark Auto, Fill and Zoom, which have no fixed ratio.
     */
    val aspectRatioOptions = listOf(
        AspectMode("Auto", 0f),
        AspectMode("16:9", 16f / 9f),
        AspectMode("4:3", 4f / 3f),
        AspectMode("21:9", 21f / 9f),
        AspectMode("16:10", 16f / 10f),
        AspectMode("5:3", 5f / 3f),
        AspectMode("3:2", 3f / 2f),
        AspectMode("1:1", 1f),
        AspectMode("5:4", 5f / 4f),
        AspectMode("Fill", -1f),
        AspectMode("Zoom", -2f)
    )

    // === Helper getters ===

    fun getVideoWidth(): Int {
        // Reads the width from the active engine and returns 0 when there is no player or the
        // engine throws, so callers get a number rather than an exception.
        return try {
            if (isIjkEnabled()) ijkPlayer?.videoWidth ?: 0
            else mediaPlayer?.videoWidth ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Uses the same fallback as getVideoWidth: 0 without a player or on any exception.
     */
    fun getVideoHeight(): Int {
        return try {
            if (isIjkEnabled()) ijkPlayer?.videoHeight ?: 0
            else mediaPlayer?.videoHeight ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Both zap directions refuse while hasStreamError is set or the list is empty, and show a
     * message in the overlay title instead.
     */
    fun playNextChannel() {
        if (hasStreamError) {
            showOverlayMessage(getString(R.string.player_no_stream))
            return
        }
        if (channelUrls.isEmpty()) {
            showOverlayMessage(getString(R.string.player_no_channels))
            return
        }
        // Wraps past the end: with three channels, index 2 goes to 0.
        currentIndex = if (currentIndex < channelUrls.size - 1) currentIndex + 1 else 0
        switchToChannel(currentIndex)
    }

    fun playPreviousChannel() {
        if (hasStreamError) {
            showOverlayMessage(getString(R.string.player_no_stream))
            return
        }
        if (channelUrls.isEmpty()) {
            showOverlayMessage(getString(R.string.player_no_channels))
            return
        }
        // Wraps before the start: index 0 goes to the last channel, channelUrls.size - 1.
        currentIndex = if (currentIndex > 0) currentIndex - 1 else channelUrls.size - 1
        switchToChannel(currentIndex)
    }

    /**
     * Logs the error. While retries remain, it raises retryCount, runs one task at once on the UI
     * thread and posts another after retryCount * 2 s, so the first error waits 2 s and the fifth
     * waits 10 s. Once retryCount reaches maxRetries, only the final task runs until
     * switchToChannel resets the count.
     */
    fun onPlayerError(what: Int, extra: Int) {
        Log.e("IJKPlayer", "Error: what=$what extra=$extra url=$currentUrl useIjk=${isIjkEnabled()}")
        if (retryCount < maxRetries) {
            retryCount++
            runOnUiThread(UiUpdateTask(this, 6))
            mainHandler.postDelayed(UiUpdateTask(this, 7), retryCount * 2000L)
        } else runOnUiThread(UiUpdateTask(this, 8))
    }

    /**
     * Hides the overlay panels and the control bar without touching the pending auto-hide task,
     * which may still fire later.
     */
    fun hideControls() {
        overlayTop.visibility = View.GONE
        overlayBottom.visibility = View.GONE
        controlsBar.visibility = View.GONE
        overlayVisible = false
    }


    /**
     * Only URLs ending in .mp4 or .mkv count as on-demand. Everything else is treated as live,
     * which turns off D-pad seeking, shows the live badge and triggers EPG loading.
     */
    fun isLiveStream(): Boolean = !(currentUrl.endsWith(".mp4") || currentUrl.endsWith(".mkv"))

    /**
     * Starts an EPG fetch only when a server URL, a user name and a channel id are all present;
     * the password may be empty. The credentials come from the same preferences file that
     * createIjkPlayer reads.
     */
    fun loadEpg() {
        val prefs = getSharedPreferences("shine_player_prefs", MODE_PRIVATE)
        val serverUrl = prefs.getString("xtream_url", "") ?: ""
        val user = prefs.getString("xtream_user", "") ?: ""
        val pass = prefs.getString("xtream_pass", "") ?: ""
        if (serverUrl.isEmpty() || user.isEmpty() || currentChannelId.isEmpty()) return
        // Channel ids may carry a live_ prefix: "live_123" becomes stream id "123", and ids
        // without the prefix pass through unchanged.
        val streamId = currentChannelId.removePrefix("live_")
        // The fetch runs off the main thread on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch { EpgFetchCoroutine(serverUrl, user, pass, streamId, this@IJKPlayerActivity) }
    }

    /**
     * Pause, start and seek act on the engine picked by isIjkEnabled and swallow any exception, so
     * a call with no player or in a bad state does nothing.
     */
    fun pausePlayer() {
        try { if (isIjkEnabled()) ijkPlayer?.pause() else mediaPlayer?.pause() } catch (_: Exception) {}
    }

    fun seekTo(ms: Long) {
        try {
            // MediaPlayer takes an Int millisecond position, so the Long is narrowed for that
            // engine.
            if (isIjkEnabled()) ijkPlayer?.seekTo(ms)
            else mediaPlayer?.seekTo(ms.toInt())
        } catch (_: Exception) {}
    }

    fun startPlayer() {
        try { if (isIjkEnabled()) ijkPlayer?.start() else mediaPlayer?.start() } catch (_: Exception) {}
    }

    /**
     * Rebuilds the channel column from channel indices. It removes every child after the header at
     * index 0, then adds one focusable row per index. Each row's tag is the Int index, which
     * focusCurrentChannel compares through toString against currentIndex; the current channel is
     * drawn red and the others grey.
     */
    fun fillChannelsByIndex(container: LinearLayout, indices: List<Int>) {
        while (container.childCount > 1) container.removeViewAt(1)
        for (idx in indices) {
            // An index past the end of channelTitles shows "?" rather than failing.
            val title = if (idx < channelTitles.size) channelTitles[idx] else "?"
            val item = TextView(this).apply {
                this.text = cleanTitle(title)
                tag = idx
                setTextColor(if (idx == currentIndex) 0xFFFF4444.toInt() else 0xFFCCCCCC.toInt())
                textSize = 15f
                setPadding(16, 12, 16, 12)
                isFocusable = true
                isFocusableInTouchMode = true
                setBackgroundColor(Color.TRANSPARENT)
                setOnClickListener(ItemClickListener(idx, 2, this@IJKPlayerActivity))
            }
            item.onFocusChangeListener = SelectionFocusListener(idx, this, 0)
            container.addView(item)
        }
    }

    /**
     * Does the same rebuild as fillChannelsByIndex, but the rows come from ChannelInfo entries and
     * are tagged with the channel id string, so focusCurrentChannel matches them by
     * currentChannelId. The highlighted row is the one whose id equals currentChannelId.
     */
    fun fillChannelEntries(container: LinearLayout, channels: List<ChannelInfo>) {
        while (container.childCount > 1) container.removeViewAt(1)
        for (ch in channels) {
            val item = TextView(this).apply {
                tag = ch.channelId
                text = cleanTitle(ch.channelName)
                setTextColor(if (ch.channelId == currentChannelId) 0xFFFF4444.toInt() else 0xFFCCCCCC.toInt())
                textSize = 14f
                setPadding(12, 10, 12, 10)
                isFocusable = true
                isFocusableInTouchMode = true
                setBackgroundColor(Color.TRANSPARENT)
                setOnClickListener(ClickListener(this@IJKPlayerActivity, 6, ch))
            }
            item.onFocusChangeListener = ItemFocusListener(ch, this, 0)
            container.addView(item)
        }
    }


    /**
     * Both engines are released whichever one is active. Each stop and release is in its own try,
     * so a stop that throws (idle or error state) doesn't skip the release, and both fields are
     * nulled regardless.
     */
    fun releasePlayers() {
        try { ijkPlayer?.stop() } catch (_: Exception) {}
        try { ijkPlayer?.release() } catch (_: Exception) {}
        try { mediaPlayer?.stop() } catch (_: Exception) {}
        try { mediaPlayer?.release() } catch (_: Exception) {}
        ijkPlayer = null
        mediaPlayer = null
    }

    /**
     * Set when a channel panel is added and cleared as soon as hideSidePanel starts closing it.
     * While it is set, dispatchKeyEvent routes keys to the panel.
     */
    var sidePanel: LinearLayout? = null
    /**
     * True after a BACK key-down has been consumed here, so the matching key-up is swallowed
     * instead of reaching super; any later key-down clears it.
     */
    var sidePanelBackPending = false

    /**
     * Does nothing when no panel is open. The field is cleared before the 200 ms slide-out, so
     * keys pressed during the animation no longer go to the panel. The panel itself is handed to
     * the end action, and the overlay is shown again right away.
     */
    fun hideSidePanel() {
        sidePanel?.let { panel ->
            sidePanel = null
            panel.animate()
                .translationX(-panel.width.toFloat())
                .setDuration(200)
                .withEndAction(DispatchRunnable(this, 18, panel))
                .start()
            showOverlay()
        }
    }

    /**
     * Removing before posting keeps a single pending hide task, so each call restarts the 5 s
     * countdown instead of stacking timers.
     */
    fun scheduleHideOverlay() {
        mainHandler.removeCallbacks(hideOverlayTask)
        mainHandler.postDelayed(hideOverlayTask, 5000)
    }



    /**
     * Opens the two-column channel panel. Groups from PlayerChannelStore take priority. Only when
     * the store has none are groups built from the indexed arrays, and with no channels at all
     * only a message is shown.
     */
    fun showChannelList() {
        hideControls()

        val allGroups = PlayerChannelStore.allGroups
        android.util.Log.i("IJKPlayer", "showChannelList: channelId='$currentChannelId' currentIdx=$currentIndex allGroups.size=${allGroups.size} channelUrls.size=${channelUrls.size}")

        if (allGroups.isNotEmpty()) {
            // === Use PlayerChannelStore groups ===
            buildAndShowChannelList(allGroups)
            return
        }

        // === Fallback: use in-memory indexed arrays ===
        if (channelUrls.isEmpty()) {
            showOverlayMessage(getString(R.string.player_no_channels))
            return
        }

        // Build organized groups from indexed arrays
        val groups = LinkedHashMap<String, MutableList<Int>>()
        for (i in channelTitles.indices) {
            // Channels with an empty group, or with an index past channelGroups, go under
            // "Autres". The LinkedHashMap keeps groups in order of first appearance: groups [A,
            // "", A] give A=[0, 2] and Autres=[1].
            val group = if (i < channelGroups.size && channelGroups[i].isNotEmpty()) channelGroups[i] else "Autres"
            groups.getOrPut(group) { mutableListOf() }.add(i)
        }

        val sw = resources.displayMetrics.widthPixels
        // The panel is 60% of the screen width, e.g. 1152 px on a 1920 px screen. It starts
        // shifted left by its own width, so the 250 ms animation slides it in from off-screen.
        val panelW = (sw * 0.60).toInt()

        val panel = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(0xDD111111.toInt())
            layoutParams = FrameLayout.LayoutParams(panelW, FrameLayout.LayoutParams.MATCH_PARENT).apply { gravity = Gravity.START }
            setPadding(12, 20, 12, 20)
            translationX = -panelW.toFloat()
            animate().translationX(0f).setDuration(250).start()
        }

        // Left: groups
        val leftScroll = ScrollView(this).apply { layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f) }
        val groupCol = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(8, 8, 8, 8) }
        groupCol.addView(TextView(this).apply { text = getString(R.string.player_groups); setTextColor(0xFFFF6600.toInt()); textSize = 16f; setPadding(12, 8, 12, 16) })

        // Right: channels
        val rightScroll = ScrollView(this).apply { layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f) }
        val channelCol = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(8, 8, 8, 8) }
        channelCol.addView(TextView(this).apply { text = getString(R.string.player_channels); setTextColor(0xFFFF6600.toInt()); textSize = 16f; setPadding(12, 8, 12, 16) })

        // Determine current group
        val initGroup = groups.entries.find { it.value.contains(currentIndex) }?.key ?: groups.keys.firstOrNull() ?: ""
        // Held in a Ref so that the tab click and focus listeners share and update one
        // selected-group value.
        val selectedGroup = Ref.ObjectRef<String>()
        selectedGroup.element = initGroup

        // Add group tabs
        for (groupName in groups.keys) {
            val count = groups[groupName]?.size ?: 0
            val tab = TextView(this).apply {
                text = "$groupName ($count)"
                setTextColor(if (groupName == initGroup) 0xFFFF4444.toInt() else 0xFFCCCCCC.toInt())
                textSize = 14f
                setPadding(16, 12, 16, 12)
                isFocusable = true
                isFocusableInTouchMode = true
                setBackgroundColor(Color.TRANSPARENT)
                setOnClickListener(TrackTabClickListener(this@IJKPlayerActivity, channelCol, groups, groupName, selectedGroup, groupCol, this))
            }
            tab.onFocusChangeListener = FocusColorListener(groupName, selectedGroup, 0)
            groupCol.addView(tab)
        }

        // Fill initial channels using index-based approach
        fillChannelsByIndex(channelCol, groups[initGroup] ?: emptyList())

        leftScroll.addView(groupCol)
        rightScroll.addView(channelCol)

        panel.addView(leftScroll)
        val divider = View(this).apply { setBackgroundColor(0xFF444444.toInt()); layoutParams = LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT) }
        panel.addView(divider)
        panel.addView(rightScroll)

        // Set before the panel is added, so dispatchKeyEvent treats the panel as open from the
        // next key on.
        sidePanel = panel
        val root = findViewById<FrameLayout>(android.R.id.content)
        root.addView(panel)
        // Called after the panel is attached to the content root, so its rows can take focus.
        focusCurrentChannel(channelCol, rightScroll)
    }


    /**
     * Builds the same sliding panel as showChannelList, but from the store's groups, and lists
     * ChannelInfo rows instead of array indices.
     */
    fun buildAndShowChannelList(allGroups: LinkedHashMap<String, List<ChannelInfo>>) {
        val sw = resources.displayMetrics.widthPixels
        val panelW = (sw * 0.60).toInt()

        // Side panel (60% of the screen width)
        val panel = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(0xDD111111.toInt())
            layoutParams = FrameLayout.LayoutParams(panelW, FrameLayout.LayoutParams.MATCH_PARENT).apply { gravity = Gravity.START }
            setPadding(12, 20, 12, 20)
            translationX = -panelW.toFloat()
            animate().translationX(0f).setDuration(250).start()
        }

        // Left column: groups
        val leftScroll = ScrollView(this).apply { layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f) }
        val groupCol = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(4, 4, 4, 4) }
        groupCol.addView(TextView(this).apply { text = getString(R.string.player_groups); setTextColor(0xFFFF6600.toInt()); textSize = 15f; setPadding(8, 4, 8, 12) })

        // Right column: channels
        val rightScroll = ScrollView(this).apply { layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f) }
        val channelCol = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(4, 4, 4, 4) }
        channelCol.addView(TextView(this).apply { text = getString(R.string.player_channels); setTextColor(0xFFFF6600.toInt()); textSize = 15f; setPadding(8, 4, 8, 12) })

        // Find the current group: channel id match first, then the group
        // at the current index, then the first group.
        val titleHint =
            if (currentIndex >= 0 && currentIndex < channelGroups.size) {
                channelGroups[currentIndex]
            } else ""
        // The group that contains currentChannelId wins, then the group name at currentIndex in
        // channelGroups, then the first group. If the chosen name is not a key in allGroups, the
        // channel column is filled from an empty list and shows only its header.
        val fromChannelId =
            if (currentChannelId.isNotEmpty()) {
                allGroups.entries.firstOrNull { e -> e.value.any { it.channelId == currentChannelId } }?.key ?: ""
            } else ""
        val initGroup = when {
            fromChannelId.isNotEmpty() -> fromChannelId
            titleHint.isNotEmpty() -> titleHint
            else -> allGroups.keys.firstOrNull() ?: ""
        }
        val selectedGroup = Ref.ObjectRef<String>()
        selectedGroup.element = initGroup
        Log.i("IJKPlayer", "buildList: fromIndex='$titleHint' fromChannelId='$fromChannelId' → using='$initGroup'")

        // Add groups as TextView tabs
        for (groupName in allGroups.keys) {
            val count = allGroups[groupName]?.size ?: 0
            val tab = TextView(this).apply {
                text = "$groupName ($count)"
                setTextColor(if (groupName == initGroup) 0xFFFF4444.toInt() else 0xFFCCCCCC.toInt())
                textSize = 13f
                setPadding(12, 10, 12, 10)
                isFocusable = true
                isFocusableInTouchMode = true
                setBackgroundColor(Color.TRANSPARENT)
                setOnClickListener(TrackTabClickListener(selectedGroup, groupName, this@IJKPlayerActivity, channelCol, allGroups, groupCol, this))
            }
            tab.onFocusChangeListener = FocusColorListener(groupName, selectedGroup, 1)
            groupCol.addView(tab)
        }

        // Fill initial channels
        fillChannelEntries(channelCol, allGroups[initGroup] ?: emptyList())

        leftScroll.addView(groupCol)
        rightScroll.addView(channelCol)

        panel.addView(leftScroll)
        val divider = View(this).apply { setBackgroundColor(0xFF444444.toInt()); layoutParams = LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT) }
        panel.addView(divider)
        panel.addView(rightScroll)

        sidePanel = panel
        val root = findViewById<FrameLayout>(android.R.id.content)
        root.addView(panel)

        // Focus current channel
        focusCurrentChannel(channelCol, rightScroll)
    }


    /**
     * Live streams show the badge; on-demand streams also turn on the progress bar and both time
     * labels. Every call restarts the 5 s auto-hide countdown.
     */
    fun showOverlay() {
        overlayLiveBadge.visibility = if (isLiveStream()) View.VISIBLE else View.GONE
        if (!isLiveStream()) {
            progressBar.visibility = View.VISIBLE
            overlayCurrentTime.visibility = View.VISIBLE
            overlayDuration.visibility = View.VISIBLE
        }
        overlayTop.visibility = View.VISIBLE
        overlayBottom.visibility = View.VISIBLE
        controlsBar.visibility = View.VISIBLE
        overlayVisible = true
        scheduleHideOverlay()
    }

    /**
     * Shows only the top overlay and cancels the pending hide, so it stays up until something
     * schedules a hide or hides it directly.
     */
    fun keepOverlayVisible() {
        overlayTop.visibility = View.VISIBLE
        mainHandler.removeCallbacks(hideOverlayTask)
    }

    /**
     * Reuses the title line for messages, so the channel title is replaced until switchToChannel
     * or onCreate sets it again.
     */
    fun showOverlayMessage(msg: String) {
        overlayTitle.text = msg
        showOverlay()
    }

    /**
     * Ignores out-of-range indices. Otherwise it takes the URL, title and id from the arrays and
     * records the channel and its group in PlayerChannelStore. It resets retryCount, so the new
     * stream gets a full set of retries and the smallest probe sizes, and then shows the overlay.
     */
    fun switchToChannel(index: Int) {
        if (index < 0 || index >= channelUrls.size) return
        currentUrl = channelUrls[index]
        currentTitle = channelTitles.getOrNull(index) ?: ""
        currentChannelId = channelIds.getOrNull(index) ?: ""
        // Resolve the group from the channel store by id, else from the
        // indexed groups.
        var group = ""
        // The group lookup mirrors buildAndShowChannelList: a store group that contains the id
        // wins, else the indexed group, else an empty string.
        val match = PlayerChannelStore.allGroups.entries.firstOrNull { e ->
            e.value.any { it.channelId == currentChannelId }
        }
        if (match != null) group = match.key
        else if (index < channelGroups.size) group = channelGroups[index]
        retryCount = 0
        PlayerChannelStore.channelChangedInPlayer = true
        PlayerChannelStore.lastPlayedChannelId = currentChannelId
        PlayerChannelStore.lastPlayedGroupTitle = group
        android.util.Log.i("IJKPlayer", "switchToChannel: id=$currentChannelId → group='$group'")

        overlayTitle.text = cleanTitle(currentTitle)
        // Hides the current-programme line while the new channel starts.
        overlayEpgNow.visibility = View.GONE
        showOverlay()

        // Recreate player with new URL
        if (surfaceReady) {
            // Without a surface the new URL only waits; surfaceCreated prepares currentUrl once
            // the surface exists.
            preparePlayer(currentUrl)
        }

        if (isLiveStream()) loadEpg()

        if (currentChannelId.isNotEmpty()) {
            CoroutineScope(Dispatchers.IO).launch { SaveLastWatchedCoroutine(this@IJKPlayerActivity) }
        }
    }

    /**
     * Reads the playing state from the active engine, using false on error, then flips it. The
     * button glyph is set to the action now available: ▶ after pausing, ⏸ after starting.
     */
    fun togglePlayPause() {
        val playing = try {
            if (isIjkEnabled()) ijkPlayer?.isPlaying == true else mediaPlayer?.isPlaying == true
        } catch (_: Exception) {
            false
        }
        try {
            if (playing) {
                pausePlayer()
                btnPlayPause.text = "▶"
            } else {
                startPlayer()
                btnPlayPause.text = "⏸"
            }
        } catch (_: Exception) {}
        scheduleHideOverlay()
    }

    // === D-PAD KEY HANDLING ===

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down and other non-up events are acted on. Routing goes to the side panel
        // first, then the visible overlay, then handleHiddenKey.
        val keyCode = event.keyCode
        val action = event.action

        // Key-ups are passed on, except the BACK key-up that pairs with a BACK key-down handled
        // here. That one is swallowed, so the framework never sees half a press.
        if (action == KeyEvent.ACTION_UP) {
            // BACK: suppress the ACTION_UP paired with the ACTION_DOWN
            // that consumed a pending-back; everything else goes to super.
            if (keyCode == KeyEvent.KEYCODE_BACK && sidePanelBackPending) {
                sidePanelBackPending = false
                return true
            }
            return super.dispatchKeyEvent(event)
        }

        // Any non-UP key resets the pending-back flag.
        sidePanelBackPending = false

        // Side panel open: BACK closes it, other keys go to super
        if (sidePanel != null) {
            // While a panel is open, BACK closes it and arms the pending flag; other keys go to
            // super so focus can move inside the panel.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                sidePanelBackPending = true
                hideSidePanel()
                return true
            }
            return super.dispatchKeyEvent(event)
        }

        // Overlay visible: intercept DOWN
        if (overlayVisible) {
            // When focus sits on a control, meaning the focused view's grandparent is controlsBar,
            // navigation keys go to super for normal focus movement and only restart the hide
            // timer. Otherwise they act on playback.
            when (keyCode) {
                // BACK with the overlay up only hides it. A second BACK reaches handleHiddenKey
                // and finishes the activity.
                KeyEvent.KEYCODE_BACK -> {
                    sidePanelBackPending = true
                    hideControls()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    val focused = currentFocus
                    // UP from a control closes the overlay; UP elsewhere just refreshes it.
                    if (focused?.parent?.parent == controlsBar) {
                        hideControls()
                        return true
                    }
                    showOverlay()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    val focused = currentFocus
                    if (focused?.parent?.parent == controlsBar) {
                        scheduleHideOverlay()
                        return super.dispatchKeyEvent(event)
                    }
                    // DOWN from outside the controls moves focus into the bar at play/pause.
                    btnPlayPause.requestFocus()
                    scheduleHideOverlay()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    val focused = currentFocus
                    if (focused?.parent?.parent == controlsBar) {
                        scheduleHideOverlay()
                        return super.dispatchKeyEvent(event)
                    }
                    // Seek forward/backward 10s
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !isLiveStream()) {
                        // Seeks 10 s on on-demand streams only. Backward seeks clamp at 0, so LEFT
                        // at 7 s goes to 0 rather than -3 s.
                        val pos = getCurrentPosition()
                        seekTo(pos + 10_000)
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !isLiveStream()) {
                        val pos = getCurrentPosition()
                        seekTo(maxOf(0, pos - 10_000))
                    }
                    scheduleHideOverlay()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER -> {
                    val focused = currentFocus
                    if (focused?.parent?.parent == controlsBar) {
                        scheduleHideOverlay()
                        return super.dispatchKeyEvent(event)
                    }
                    // CENTER outside the controls toggles playback without calling showOverlay,
                    // because the overlay is already up; togglePlayPause restarts the timer.
                    togglePlayPause()
                    return true
                }
                else -> return handleHiddenKey(event, keyCode)
            }
        }

        return handleHiddenKey(event, keyCode)
    }

    /**
     * Handles keys while neither the panel nor the overlay is active, plus overlay keys not listed
     * above. BACK finishes the activity and arms the pending flag so its key-up is swallowed.
     * Navigation keys show the overlay, after seeking or toggling where they apply, and all other
     * keys go to super.
     */
    private fun handleHiddenKey(event: KeyEvent, keyCode: Int): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                sidePanelBackPending = true
                finish()
                return true
            }
            KeyEvent.KEYCODE_DPAD_UP -> { showOverlay(); return true }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                showOverlay()
                btnPlayPause.requestFocus()
                return true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Uses the same 10 s step and clamp at 0 as the overlay branch.
                if (!isLiveStream()) seekTo(maxOf(0L, getCurrentPosition() - 10_000))
                showOverlay()
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (!isLiveStream()) seekTo(getCurrentPosition() + 10_000)
                showOverlay()
                return true
            }
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                togglePlayPause()
                showOverlay()
                return true
            }
            else -> return super.dispatchKeyEvent(event)
        }
    }

    var volumeDelta = 0f
    var brightnessDelta = 0f

    // === LIFECYCLE ===

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here. Views are bound before the listeners and showOverlay use them. The
        // SurfaceView callback is registered before the stream extras are read, which works
        // because surface callbacks run only once the view is attached to a window, and currentUrl
        // is set by then.
        super.onCreate(savedInstanceState)
        // Keeps the display on for as long as this window is shown.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_ijk_player)
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        videoContainer = findViewById(R.id.video_container)
        overlayTop = findViewById(R.id.overlay_top)
        overlayBottom = findViewById(R.id.overlay_bottom)
        overlayTitle = findViewById(R.id.overlay_title)
        overlayLiveBadge = findViewById(R.id.overlay_live_badge)
        overlayClock = findViewById(R.id.overlay_clock)
        overlayCurrentTime = findViewById(R.id.overlay_current_time)
        overlayDuration = findViewById(R.id.overlay_duration)
        progressBar = findViewById(R.id.progress_bar)
        overlayEpgNow = findViewById(R.id.overlay_epg_now)
        controlsBar = findViewById(R.id.player_controls_bar)
        btnLock = findViewById(R.id.btn_lock)
        btnInfo = findViewById(R.id.btn_info)
        btnAspect = findViewById(R.id.btn_aspect)
        btnPrev = findViewById(R.id.btn_prev)
        btnPlayPause = findViewById(R.id.btn_play_pause)
        btnNext = findViewById(R.id.btn_next)
        btnChannels = findViewById(R.id.btn_channels)
        btnSettings = findViewById(R.id.btn_settings)

        // Controls click listeners
        btnLock.setOnClickListener(PlayerClickListener(this, 7))
        btnInfo.setOnClickListener(PlayerClickListener(this, 0))
        btnAspect.setOnClickListener(PlayerClickListener(this, 1))
        btnPrev.setOnClickListener(PlayerClickListener(this, 2))
        btnPlayPause.setOnClickListener(PlayerClickListener(this, 3))
        btnNext.setOnClickListener(PlayerClickListener(this, 4))
        btnChannels.setOnClickListener(PlayerClickListener(this, 5))
        btnSettings.setOnClickListener(PlayerClickListener(this, 6))

        // Dim the control buttons; focus changes go to one shared listener
        val controlListener = FocusListener(10, this)
        // All eight buttons start at 70% opacity and share one focus listener instance.
        val controlButtons = listOf(btnLock, btnInfo, btnAspect, btnPrev, btnPlayPause, btnNext, btnChannels, btnSettings)
        for (btn in controlButtons) {
            btn.onFocusChangeListener = controlListener
            btn.alpha = 0.7f
        }

        // Create SurfaceView for video output
        val videoSurface = SurfaceView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            // The surface never takes focus, so D-pad focus stays on the overlay controls.
            isFocusable = false
            isFocusableInTouchMode = false
            // Registers this activity for surfaceCreated, surfaceChanged and surfaceDestroyed;
            // playback starts from surfaceCreated.
            holder.addCallback(this@IJKPlayerActivity)
        }
        videoContainer.addView(videoSurface)

        // Get intent data
        currentUrl = intent.getStringExtra("stream_url") ?: ""
        currentTitle = intent.getStringExtra("stream_title") ?: ""
        currentChannelId = intent.getStringExtra("channel_id") ?: ""

        // The channel arrays and the starting index come from PlayerChannelStore, not from the
        // intent; only the first stream comes from the extras.
        channelUrls = PlayerChannelStore.channelUrls
        channelTitles = PlayerChannelStore.channelTitles
        channelIds = PlayerChannelStore.channelIds
        channelGroups = PlayerChannelStore.channelGroups
        currentIndex = PlayerChannelStore.currentIndex
        android.util.Log.i("IJKPlayer", "onCreate: channelId='$currentChannelId' currentIdx=$currentIndex channelIds.size=${channelIds.size} channelGroups[currentIdx]='${channelGroups.getOrNull(currentIndex)}'")

        if (currentChannelId.isNotEmpty()) {
            // Launched before the empty-URL check, so it runs for any launch that carries a
            // channel id.
            CoroutineScope(Dispatchers.IO).launch { MarkLastWatchedCoroutine(this@IJKPlayerActivity) }
        }

        // Without a stream URL the activity finishes at once and skips the overlay, clock, EPG and
        // gesture setup.
        if (currentUrl.isEmpty()) {
            finish()
            return
        }

        overlayTitle.text = cleanTitle(currentTitle)
        showOverlay()
        // The clock task runs on mainHandler and is removed in onDestroy together with every other
        // callback.
        mainHandler.post(clockTask)

        if (isLiveStream()) loadEpg()

        // Gestures on video container
        if (!isIjkEnabled()) {
            // Touch gestures are set up only for the MediaPlayer engine and need the audio
            // service; without it, onCreate returns here.
            val am = audioManager ?: return
            // Touch slop in pixels, the platform's minimum movement before a touch counts as a
            // scroll; it is passed to the gesture listener.
            val touchSlop = ViewConfiguration.get(this).scaledTouchSlop.toFloat()

            val gestureDetector = GestureDetector(this, IjkVlcGestureListener(this, am, touchSlop))
            videoContainer.setOnTouchListener(PlayerTouchListener(0, gestureDetector))
        } // end if (!isIjkEnabled) — gestures for MediaPlayer only
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message, including the clock, the
        // auto-hide task and any delayed retry.
        mainHandler.removeCallbacksAndMessages(null)
        releasePlayers()
        // Abandons focus the same way it was requested: the saved AudioFocusRequest on API 26 and
        // above, and the deprecated listener call below that.
        audioManager?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioFocusRequest?.let { req -> it.abandonAudioFocusRequest(req) }
            } else {
                @Suppress("DEPRECATION")
                it.abandonAudioFocus(null)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only pauses; the player stays alive until onStop or surfaceDestroyed releases it.
        pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        // Restarts only an existing player on a ready surface. After onStop both player fields are
        // null, so on that path playback returns through surfaceCreated preparing a fresh player.
        if (surfaceReady && (ijkPlayer != null || mediaPlayer != null)) startPlayer()
    }

    override fun onStop() {
        super.onStop()
        // Stopping always releases both engines.
        releasePlayers()
    }

    // === SurfaceHolder.Callback ===

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The surface is marked ready before preparing, so switchToChannel prepares immediately
        // from here on instead of waiting.
        surface = holder.surface
        surfaceReady = true
        preparePlayer(currentUrl)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Only a different Surface object is rebound to the existing players; a size or format
        // change alone leaves them untouched.
        if (surface != holder.surface) {
            surface = holder.surface
            try {
                ijkPlayer?.setSurface(surface)
                mediaPlayer?.setSurface(surface)
            } catch (_: Exception) {}
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Readiness is cleared first, so zapping while no surface exists only stores the URL.
        // Players are released before the surface reference is dropped.
        surfaceReady = false
        releasePlayers()
        surface = null
    }


    // === PLAYER SETUP ===

    @Suppress("DEPRECATION")
    fun createMediaPlayer(url: String) {
        // Builds a MediaPlayer that renders to the current surface. It loads the URL with a
        // desktop browser User-Agent and, when the URL parses, a Referer set to its origin.
        // Preparation is asynchronous, and readiness, errors and info events arrive through the
        // three listeners.
        val mp = MediaPlayer()
        // Stored at once, so releasePlayers also releases a player whose setup below throws.
        mediaPlayer = mp
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mp.setSurface(surface)

        // Build headers
        val headers = mutableMapOf<String, String>().apply {
            put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
            try {
                val u = Uri.parse(url)
                val origin = u.scheme + "://" + u.host + (if (u.port > 0) ":${u.port}" else "") + "/"
                put("Referer", origin)
            } catch (_: Exception) {}
        }
        mp.setDataSource(this, Uri.parse(url), headers)

        mp.setOnPreparedListener(MediaPreparedListener(this))
        mp.setOnErrorListener(MediaErrorListener(this))
        mp.setOnInfoListener(MediaInfoListener(this))
        // A throw is handled by preparePlayer's catch; the player stays in the field until the
        // next releasePlayers.
        mp.prepareAsync()
    }

    /**
     * Configures an IjkMediaPlayer from the shared preferences and the retry count. Hardware
     * decoding is on by default, buffer size and frame drop follow the streaming strategy, and
     * probe size and analysis time rise with retryCount.
     */
    fun createIjkPlayer(url: String) {
        val prefs = getSharedPreferences("shine_player_prefs", MODE_PRIVATE)
        val enableHwDecoding = prefs.getBoolean("ijk_hardware_decoder", true)
        // The hardware flag is passed to every mediacodec option as 1 or 0.
        val hw = if (enableHwDecoding) 1L else 0L

        // Dynamic streaming params from user preferences
        val streamingStrategy = prefs.getString("streaming_strategy", "balanced") ?: "balanced"
        // Unknown or missing strategies fall back to balanced: a 4 MB buffer with frame drop 5.
        // low_latency uses 2 MB and 8, and high_quality uses 8 MB and 3.
        val (bufferSize, frameDrop) = when (streamingStrategy) {
            "low_latency" -> Pair(2L * 1024 * 1024, 8)
            "high_quality" -> Pair(8L * 1024 * 1024, 3)
            else -> Pair(4L * 1024 * 1024, 5)
        }

        // Probe sizes grow with the retry count
        val (probeSize, analyze) = when (retryCount) {
            // analyzeduration is in microseconds, so 2,000,000 is the 2 s noted. Retry count 0
            // applies to a freshly switched channel, since switchToChannel resets it.
            0 -> Pair(1L * 1024 * 1024, 2L * 1000 * 1000)      // 1MB, 2s
            1 -> Pair(3L * 1024 * 1024, 3L * 1000 * 1000)      // 3MB, 3s
            else -> Pair(5L * 1024 * 1024, 5L * 1000 * 1000)    // 5MB, 5s
        }
        android.util.Log.i("IJKPlayer", "createIjkPlayer: hw=$enableHwDecoding strat=$streamingStrategy buf=${bufferSize/1024/1024}MB drop=$frameDrop retry=$retryCount")

        val player = IjkMediaPlayer()
        // Stored at once, so releasePlayers also releases a player whose setup below throws.
        ijkPlayer = player

        // === Hardware decoding (player category) ===
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", hw)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-avc", hw)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", hw)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", hw)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", hw)

        // Deblock filter — skip the loop filter
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L)

        // Audio output device
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L).also { player.setAudioStreamType(AudioManager.STREAM_MUSIC) }

        // === Player loop stability ===
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32.toLong())
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-pictq-size", 3L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", bufferSize)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", frameDrop.toLong())
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L)

        // === Probing and reconnection ===
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", probeSize)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", analyze)
        // Limits which protocols FFmpeg may open for this URL and for any segments it references.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "file,http,https,tcp,tls,crypto,hls,mpegts,rtmp,rtsp,udp")
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "+discardcorrupt")
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_streamed", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_delay_max", 5L)

        // Headers with the stream origin as Referer
        var referer = ""
        // Uses the same origin rule as createMediaPlayer; if parsing throws, no headers option is
        // set at all.
        try {
            val u = Uri.parse(url)
            referer = u.scheme + "://" + u.host + (if (u.port > 0) ":${u.port}" else "") + "/"
        } catch (_: Exception) {}
        if (referer.isNotEmpty()) {
            // The headers value is one string of lines, each ending in CRLF, which is the form
            // FFmpeg's headers option expects.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "headers", "User-Agent: Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36\r\nReferer: $referer\r\n")
        }

        // Set surface and data source
        player.setSurface(surface)
        player.setDataSource(url)

        // Three separate IjkPlayerListener instances, one per callback type, all bound to this
        // activity.
        player.setOnPreparedListener(IjkPlayerListener(this))
        player.setOnErrorListener(IjkPlayerListener(this))
        player.setOnInfoListener(IjkPlayerListener(this))
        player.prepareAsync()
    }

    /** Create + prepare player */
    fun preparePlayer(url: String) {
        // Releasing first keeps at most one engine alive and frees the surface for the new one.
        releasePlayers()
        // Audio focus is requested each time a player is prepared. On API 26 and above a new
        // request object replaces the stored one, and that stored one is what onDestroy abandons.
        audioManager?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
                    .build()
                audioFocusRequest?.let { req -> it.requestAudioFocus(req) }
            } else {
                @Suppress("DEPRECATION")
                it.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
            }
        }
        // Exceptions thrown during setup reach this catch, are logged and are handed to a
        // UI-thread task. Any partly built player stays in its field until the next
        // releasePlayers.
        try {
            if (isIjkEnabled()) createIjkPlayer(url) else createMediaPlayer(url)
        } catch (e: Exception) {
            Log.e("IJKPlayer", "createPlayer CRASH: ${e.javaClass.simpleName}: ${e.message}")
            runOnUiThread(DispatchRunnable(this, 17, e))
        }
    }


    /**
     * Finds the row for the current channel, scrolls the list near it and focuses it. Rows are
     * matched by tag text against either currentChannelId or currentIndex, so both id-tagged and
     * index-tagged rows are found.
     */
    fun focusCurrentChannel(channelCol: LinearLayout, rightScroll: ScrollView) {
        // Find the child whose tag is the current channel id or index
        // (child 0 is the header)
        val foundIdx = Ref.IntRef()
        // An IntRef lets the found row index be passed to ScrollToChildTask as a shared value.
        foundIdx.element = -1
        // Starts at 1 to skip the header row; the first matching row wins.
        for (i in 1 until channelCol.childCount) {
            val childView = channelCol.getChildAt(i)
            val childTag = (childView.tag?.toString()) ?: ""
            if (childTag == currentChannelId || childTag == currentIndex.toString()) {
                foundIdx.element = i
                break
            }
        }
        android.util.Log.i("IJKPlayer", "focusCurrent: channelId='$currentChannelId' childCount=${channelCol.childCount} foundIdx=${foundIdx.element}")
        if (foundIdx.element < 0) {
            // Not found
            channelCol.post(FocusRunnable(channelCol, 0))
            // With no match, a posted FocusRunnable receives the column and 0, and nothing is
            // scrolled.
            return
        }

        // Approximate item height of 50dp
        val itemHeightPx = (50 * resources.displayMetrics.density).toInt()
        // The scroll estimate assumes 50 dp rows and centres the row on the full screen height. At
        // density 2 rows are 100 px, so row 10 on a 1080 px screen gives 1000 - 540 = 460;
        // negative results clamp to 0.
        val visibleHeight = resources.displayMetrics.heightPixels
        val targetScroll = (foundIdx.element * itemHeightPx) - (visibleHeight / 2)
        rightScroll.scrollTo(0, if (targetScroll < 0) 0 else targetScroll)

        // Focus the matching item
        val focusTarget = channelCol.getChildAt(foundIdx.element)
        // Focus is requested at once, and the posted ScrollToChildTask then runs on the next pass
        // of the view's queue with the row index and row height.
        focusTarget.requestFocus()

        channelCol.post(ScrollToChildTask(channelCol, foundIdx, rightScroll, itemHeightPx))
    }

    /**
     * Returns the position in milliseconds from the active engine, or 0 with no player or on
     * error; the MediaPlayer Int is widened to Long.
     */
    fun getCurrentPosition(): Long {
        return try {
            if (isIjkEnabled()) ijkPlayer?.currentPosition ?: 0
            else mediaPlayer?.currentPosition?.toLong() ?: 0
        } catch (e: Exception) {
            0
        }
    }
}
