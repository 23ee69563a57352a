/*
 * Plays up to four live streams at once in a two-column grid. Each cell stacks a PlayerView, a
 * numbered placeholder, a channel-name strip and a focus overlay. Per-screen state sits in
 * parallel four-slot arrays indexed by screen number. onStop and onDestroy release every player,
 * and onRestart rebuilds players for each screen that has a stored URL. A full-screen picker panel
 * overlays the grid to choose a channel for selectedScreen; back closes it, or closes the activity
 * when the picker is hidden. Only the screen at audioScreen plays sound, and it gets larger
 * buffers and a higher resolution cap than the muted screens.
 */
package com.quanenor.app.presentation.multiscreen

import app.actions.ItemAdapter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.presentation.binding.TabFocusListener
import com.quanenor.app.R
import app.presentation.handlers.MultiActionLambda
import java.util.Collections
import app.multiscreen.ChannelLongClickListener
import app.multiscreen.FocusRequestRunnable
import app.multiscreen.ItemClickListener
import app.multiscreen.loadChannels
import com.quanenor.app.data.local.database.ChannelEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.multiscreen.PlayerRetryListener
import app.multiscreen.PrepareRunnable

class MultiScreenActivity : FragmentActivity() {
/**
 * Every array has four slots, so screenCount must stay between 1 and 4 for the index loops below.
 */
val players = arrayOfNulls<ExoPlayer>(4)
val playerViews = arrayOfNulls<PlayerView>(4)

/**
 * This list grows to screenCount entries, and its size bounds the focus restore in hidePicker.
 */
val screenContainers = ArrayList<FrameLayout>()
val screenLabels = arrayOfNulls<TextView>(4)
val screenInfos = arrayOfNulls<TextView>(4)
val screenUrls = arrayOfNulls<String>(4)
val screenNames = arrayOfNulls<String>(4)

var audioScreen = 0
/**
 * -1 means no screen is selected. hidePicker resets it to -1.
 */
var selectedScreen = -1
var screenCount = 4

lateinit var pickerPanel: LinearLayout
lateinit var channelsRv: RecyclerView
lateinit var categoriesRv: RecyclerView
lateinit var pickerTitle: TextView

var categories: List<String> = emptyList()
var allChannels: List<ChannelEntity> = emptyList()

override fun onCreate(savedInstanceState: Bundle?) {
super.onCreate(savedInstanceState)
window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
setContentView(R.layout.activity_multi_screen)
this.screenCount = intent.getIntExtra("screen_count", 4)

val gridLayout = findViewById<GridLayout>(R.id.gridScreens)
// One or two screens fit in one row, while three or four use two rows.
val rows = if (this.screenCount <= 2) 1 else 2
gridLayout.columnCount = 2
gridLayout.rowCount = rows

for (i in 0 until this.screenCount) {
val container = FrameLayout(this)
container.setBackgroundColor(Color.parseColor("#111111"))

val params = GridLayout.LayoutParams().apply {
// Cell i goes to row i/2 and column i%2, so i=3 lands at row 1, column 1. A size of 0 with weight
// 1f shares the grid space equally.
rowSpec = GridLayout.spec(i / 2, 1f)
columnSpec = GridLayout.spec(i % 2, 1f)
width = 0
height = 0
setMargins(2, 2, 2, 2)
}

val playerView = PlayerView(this).apply {
useController = false
layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
}

val emptyLabel = TextView(this).apply {
text = getString(
R.string.screen_number,
i + 1
)
setTextColor(Color.parseColor("#888888"))
textSize = 14f
gravity = Gravity.CENTER
setBackgroundColor(Color.parseColor("#CC111111"))
layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
}

val infoLabel = TextView(this).apply {
setTextColor(Color.WHITE)
textSize = 11f
setPadding(10, 4, 10, 4)
setBackgroundColor(Color.parseColor("#99000000"))
visibility = View.GONE
layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
}

val focusOverlay = View(this).apply {
setBackgroundColor(Color.TRANSPARENT)
layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
}

// The order of these calls sets the stacking: the overlay is on top, the name strip and
// placeholder sit above the player.
container.addView(playerView)
container.addView(emptyLabel)
container.addView(infoLabel)
container.addView(focusOverlay)

// Focusable in touch mode, so D-pad focus and touch both reach the cell.
container.isFocusable = true
container.isFocusableInTouchMode = true

container.onFocusChangeListener = TabFocusListener(this, i, focusOverlay, 1)

val clickHandler = ItemClickListener(i, 0, this)
container.setOnClickListener(clickHandler)

val longClickHandler = ChannelLongClickListener(this, i)
container.setOnLongClickListener(longClickHandler)

gridLayout.addView(container, params)

// The players slots stay null until startPlayer fills them.
playerViews[i] = playerView
screenLabels[i] = emptyLabel
screenInfos[i] = infoLabel
screenContainers.add(container)
}

val rootView = findViewById<FrameLayout>(android.R.id.content)

// The picker is attached to the content root, above the grid, and starts hidden.
pickerPanel = LinearLayout(this).apply {
orientation = LinearLayout.VERTICAL
setBackgroundColor(Color.parseColor("#E6111111"))
visibility = View.GONE
layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
setPadding(24, 16, 24, 16)
}

pickerTitle = TextView(this).apply {
text = getString(R.string.select_channel_or_category)
setTextColor(Color.parseColor("#E50914"))
textSize = 18f
setPadding(0, 8, 0, 16)
}
this.pickerPanel.addView(this.pickerTitle)

val pickerContent = LinearLayout(this).apply {
orientation = LinearLayout.HORIZONTAL
layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
}

// Layout weights 1 and 2 give categories one third of the width and channels two thirds.
categoriesRv = RecyclerView(this, null).apply {
layoutManager = LinearLayoutManager(context)
layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply { setMarginEnd(8) }
}

channelsRv = RecyclerView(this, null).apply {
layoutManager = LinearLayoutManager(context)
layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f)
}

pickerContent.addView(this.categoriesRv)
pickerContent.addView(this.channelsRv)
this.pickerPanel.addView(pickerContent)
rootView.addView(this.pickerPanel)

// Channels load off the main thread, and focus moves to the first screen without waiting for that
// load.
CoroutineScope(Dispatchers.IO).launch { loadChannels(this@MultiScreenActivity) }

screenContainers.firstOrNull()?.requestFocus()
}

override fun onDestroy() {
super.onDestroy()
// releasePlayers nulls each slot, so calling it again after onStop finds nothing left to release.
releasePlayers()
}

override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
// Back and Escape are always consumed: they close the picker if it is visible, otherwise they
// finish the activity. Other keys go to the default handling.
return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
if (pickerPanel.visibility == View.VISIBLE) {
hidePicker()
true
} else {
finish()
true
}
} else {
super.onKeyDown(keyCode, event)
}
}

override fun onRestart() {
super.onRestart()
// onStop released the players, so a new player is built for every screen with a stored URL, using
// an empty name when none is stored.
for (i in 0 until screenCount) {
val url = screenUrls[i]
if (url != null) {
val name = screenNames[i] ?: ""
startPlayer(i, url, name)
}
}
}

override fun onStop() {
super.onStop()
releasePlayers()
}

fun showPicker() {
// Expects selectedScreen to be set already; the title shows it 1-based.
pickerTitle.text = getString(
R.string.select_channel_for_screen,
this.selectedScreen + 1
)
// Clearing the channel adapter keeps the previous channel list from showing.
channelsRv.adapter = null
categoriesRv.adapter = ItemAdapter(categories, MultiActionLambda(3, this) as Function1<*, *>)
pickerPanel.visibility = View.VISIBLE

// Posting the focus request delays it until after the panel has been laid out as visible.
pickerPanel.post(FocusRequestRunnable(this, 0))
}

fun hidePicker() {
this.pickerPanel.visibility = View.GONE
// Focus goes back to the selected screen only when its index is valid, and the selection is then
// cleared either way.
if (selectedScreen in 0 until screenContainers.size) {
screenContainers[this.selectedScreen].requestFocus()
}
this.selectedScreen = -1
}

fun startPlayer(index: Int, channelUrl: String, channelName: String) {
// Any existing player on this screen is released before a new one is built.
players[index]?.let { exoPlayer ->
exoPlayer.release()
}
players[index] = null

val isAudioScreen = index == this.audioScreen
val bufferMin = if (isAudioScreen) 8000 else 3000
val bufferMax = if (isAudioScreen) 15000 else 8000

// Buffer limits in ms: the audio screen keeps 8000 to 15000 and the others 3000 to 8000. Playback
// starts after 500 ms buffered, or 1500 ms after a rebuffer.
val loadControl = DefaultLoadControl.Builder()
.setBufferDurationsMs(bufferMin, bufferMax, 500, 1500)
.setPrioritizeTimeOverSizeThresholds(true)
.build()

val player = ExoPlayer.Builder(this)
.setLoadControl(loadControl)
.build()

// Only the audio screen is audible. Its track selection is capped at 854x480, while the muted
// screens are capped at 640x360.
player.volume = if (isAudioScreen) 1f else 0f
val width = if (isAudioScreen) 854 else 640
val height = if (isAudioScreen) 480 else 360
val trackSelectionParameters = player.trackSelectionParameters.buildUpon()
.setMaxVideoSize(width, height)
.build()
player.trackSelectionParameters = trackSelectionParameters

// Allows 10 s to connect and 12 s per read, and follows redirects between HTTP and HTTPS.
val dataSourceFactory = DefaultHttpDataSource.Factory()
.setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
.setConnectTimeoutMs(10000)
.setReadTimeoutMs(12000)
.setAllowCrossProtocolRedirects(true)
.setDefaultRequestProperties(Collections.singletonMap("Connection", "keep-alive"))

val uri = Uri.parse(channelUrl)
// HLS is chosen by a case-insensitive ".m3u8" suffix of the path, so a query string after the
// extension still goes to the HLS source.
val mediaSource = if (uri.path.orEmpty().endsWith(".m3u8", ignoreCase = true)) {
HlsMediaSource.Factory(dataSourceFactory)
.setAllowChunklessPreparation(true)
.createMediaSource(MediaItem.fromUri(uri))
} else {
ProgressiveMediaSource.Factory(dataSourceFactory)
.createMediaSource(MediaItem.fromUri(uri))
}

player.addListener(PlayerRetryListener(player, mediaSource))

// Each screen is prepared with a delay that grows with its index
val delay = if (index == 0) 0L else index * 800L
// Example delays: screen 0 prepares at once, screen 1 after 800 ms and screen 3 after 2400 ms. The
// post goes to the main looper.
Handler(Looper.getMainLooper()).postDelayed(PrepareRunnable(player, mediaSource, 0), delay)

// The player is attached to its view and stored straight away, even though preparation happens
// later.
playerViews[index]?.player = player

players[index] = player

// The numbered placeholder is hidden and the channel name is shown along the bottom edge.
screenLabels[index]?.visibility = View.GONE

screenInfos[index]?.let {
it.text = channelName
it.visibility = View.VISIBLE
}
}

fun releasePlayers() {
// Only the first screenCount slots are released. Detaching each view drops its reference to the
// released player.
for (i in 0 until screenCount) {
players[i]?.release()
players[i] = null
playerViews[i]?.player = null
}
}

companion object {
const val NO_INDEX = 0
const val INITIAL_INDEX = 0
}
}
