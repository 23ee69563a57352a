/*
 * Routes a click on a list row or channel entry to the code that handles it, picking the path by
 * the integer kind given at construction. Adapters build one listener per bound row and pass
 * themselves as owner and the row's data as item. Kinds 0 to 5 and any unlisted kind cast owner
 * and item and hand the item to the adapter's stored callback. Kinds 6, 7 and 8 switch the channel
 * inside one of three player activities and record the new channel and its group in the shared
 * PlayerChannelStore.
 */
package app.presentation.binding

import android.util.Log
import android.view.View
import app.actions.ItemAdapter
import app.actions.MultiTypeAdapter
import app.actions.SettingsItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.player.ChannelInfo
import app.player.ChannelWatchedTracker
import app.player.RecordLastWatchedCoroutine
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.domain.model.EpgProgram
import com.quanenor.app.domain.model.Episode
import com.quanenor.app.domain.model.Movie
import com.quanenor.app.domain.model.Serie
import com.quanenor.app.presentation.player.IJKPlayerActivity
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.player.PlayerChannelStore
import com.quanenor.app.presentation.player.VLCPlayerActivity

/**
 * Owner and item are untyped, so each kind must be paired with the right owner class and item
 * class, or the cast in onClick throws ClassCastException.
 */
class ClickListener(
    val owner: Any,
    val kind: Int,
    val item: Any
) : View.OnClickListener {
    /**
     * The callback casts only change the static function type, so the stored function must really
     * accept the item's class for invoke to succeed.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val adapter = owner as ContentAdapter
                val episode = item as Episode
                (adapter.callback as (Episode) -> Unit).invoke(episode)
            }
            1 -> {
                val adapter = owner as PosterGridAdapter
                val serie = item as Serie
                (adapter.onItemClick as (Serie) -> Unit).invoke(serie)
            }
            2 -> {
                val adapter = owner as ItemAdapter
                val settingsItem = item as SettingsItem
                (adapter.action as (SettingsItem) -> Any?).invoke(settingsItem)
            }
            3 -> {
                val adapter = owner as MultiTypeAdapter
                val favorite = item as ChannelEntity
                (adapter.clickCallback as (ChannelEntity) -> Unit).invoke(favorite)
            }
            4 -> {
                val adapter = owner as ContentAdapter
                val epgProgram = item as EpgProgram
                (adapter.callback as (EpgProgram) -> Unit).invoke(epgProgram)
            }
            5 -> {
                val adapter = owner as PosterGridAdapter
                val movie = item as Movie
                (adapter.onItemClick as (Movie) -> Unit).invoke(movie)
            }
            6 -> {
                // The player fields are set before the overlay and preparePlayer read them, so the
                // new channel's title and URL are used rather than the old ones.
                val channel = item as ChannelInfo
                val activity = owner as IJKPlayerActivity
                activity.currentUrl = channel.streamUrl
                activity.currentTitle = channel.channelName
                activity.currentChannelId = channel.channelId
                // A channel picked from the list always restarts at retryCount 0.
                activity.retryCount = 0
                val channelId = channel.channelId
                // The group is the first entry of allGroups whose list holds a channel with this
                // id, or an empty string if none does; with {"News": [a, b], "Sports": [c]},
                // clicking c gives "Sports", and a channel listed in two groups takes the first in
                // map iteration order.
                val groupTitle = PlayerChannelStore.allGroups.entries
                    .firstOrNull { entry -> entry.value.any { ch: ChannelInfo -> ch.channelId == channelId } }
                    ?.key ?: ""
                // The flag and last-played values are written into the shared store for any code
                // that reads it after the player.
                PlayerChannelStore.channelChangedInPlayer = true
                PlayerChannelStore.lastPlayedChannelId = activity.currentChannelId
                PlayerChannelStore.lastPlayedGroupTitle = groupTitle
                activity.overlayTitle.text = IJKPlayerActivity.cleanTitle(activity.currentTitle)
                activity.overlayEpgNow.visibility = View.GONE
                activity.showOverlay()
                // Playback is restarted only if the surface is ready. Otherwise only the
                // fields and overlay change.
                if (activity.surfaceReady) {
                    activity.preparePlayer(activity.currentUrl)
                }
                if (activity.isLiveStream()) {
                    activity.loadEpg()
                }
                if (activity.currentChannelId.isNotEmpty()) {
                    // Recording runs on an IO coroutine so the click handler returns at once, and
                    // is skipped for an empty channel id.
                    CoroutineScope(Dispatchers.IO).launch { RecordLastWatchedCoroutine(activity) }
                }
                activity.hideSidePanel()
            }
            7 -> {
                val channel = item as ChannelInfo
                val activity = owner as PlayerActivity
                activity.currentUrl = channel.streamUrl
                activity.channelName = channel.channelName
                activity.channelId = channel.channelId
                // Same restart rule as kind 6: a picked channel starts again at retryCount 0.
                activity.retryCount = 0
                val channelId = channel.channelId
                val groupTitle = PlayerChannelStore.allGroups.entries
                    .firstOrNull { entry -> entry.value.any { ch: ChannelInfo -> ch.channelId == channelId } }
                    ?.key ?: ""
                PlayerChannelStore.channelChangedInPlayer = true
                PlayerChannelStore.lastPlayedChannelId = activity.channelId
                PlayerChannelStore.lastPlayedGroupTitle = groupTitle
                activity.overlayTitle.text = PlayerActivity.formatTitle(activity.channelName)
                activity.overlayEpgNow.visibility = View.GONE
                activity.showOverlay()
                // With no player instance the fields, store and overlay still change, but no new
                // media source is prepared.
                val exoPlayer = activity.player
                if (exoPlayer != null) {
                    exoPlayer.setMediaSource(activity.buildMediaSource(activity.currentUrl))
                    exoPlayer.prepare()
                    exoPlayer.playWhenReady = true
                }
                if (activity.isLiveStream()) {
                    activity.loadEpg()
                }
                if (activity.channelId.isNotEmpty()) {
                    // Tracking is launched on an IO coroutine and only when the channel id is not
                    // empty.
                    CoroutineScope(Dispatchers.IO).launch { ChannelWatchedTracker(activity).track() }
                }
                activity.closeChannelPanel()
            }
            8 -> {
                val channel = item as ChannelInfo
                val activity = owner as VLCPlayerActivity
                // Unlike kinds 6 and 7, this path does not touch retryCount.
                activity.streamUrl = channel.streamUrl
                activity.channelName = channel.channelName
                activity.channelId = channel.channelId
                val channelId = channel.channelId
                val groupTitle = PlayerChannelStore.allGroups.entries
                    .firstOrNull { entry -> entry.value.any { ch: ChannelInfo -> ch.channelId == channelId } }
                    ?.key ?: ""
                PlayerChannelStore.channelChangedInPlayer = true
                PlayerChannelStore.lastPlayedChannelId = activity.channelId
                PlayerChannelStore.lastPlayedGroupTitle = groupTitle
                // channelIndex moves only when the id is in channelIds; for an id that is not
                // found, indexOf gives -1 and the old index is kept.
                val index = activity.channelIds.indexOf(channelId)
                if (index >= 0) {
                    activity.channelIndex = index
                }
                Log.i(
                    "VLCPlayer", "switchToChannelDirect: id=" + channelId + " group='" + groupTitle + "' flag=" + PlayerChannelStore.channelChangedInPlayer
                )
                activity.overlayTitle.text = VLCPlayerActivity.formatTitle(activity.channelName)
                // The panel is closed before playback starts, and refreshUi runs after
                // startPlayback has been given the new URL.
                activity.closeChannelPanel()
                activity.startPlayback(activity.streamUrl)
                activity.refreshUi()
            }
            else -> {
                // Any kind other than 0 to 8 is treated as a playlist click on a MultiTypeAdapter.
                val adapter = owner as MultiTypeAdapter
                val playlist = item as PlaylistEntity
                (adapter.clickCallback as (PlaylistEntity) -> Unit).invoke(playlist)
            }
        }
    }
}
