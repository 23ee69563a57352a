/*
 * Runs one UI or player action when executed, choosing the branch by the integer type and casting
 * target and args to the classes that branch expects. A type paired with the wrong target or args
 * throws ClassCastException at run time. The branches highlight a channel row, show a crash
 * message, remove a view, reload an ExoPlayer source, update a buffering label or stop VLC
 * playback.
 */
package dispatch

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.media3.exoplayer.ExoPlayer

import com.quanenor.app.R
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.presentation.livetv.LiveTvFragment
import com.quanenor.app.presentation.player.IJKPlayerActivity
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.player.VLCPlayerActivity

import app.livetv.ScrollRunnable

import org.videolan.libvlc.MediaPlayer

class DispatchRunnable(val target: Any?, val type: Int, val args: Any?) : Runnable {
    override fun run() {
        when (type) {
            16 -> {
                val fragment = target as LiveTvFragment
                // Nothing happens unless a channel id is pending. The id is cleared only once it
                // is found, so a later list can still match it.
                val channelId = fragment.pendingChannelId ?: return
                val list = args as List<Channel>
                // Example: ids [4, 9, 12] with pending 9 give pos 1. A missing id gives -1 and
                // skips the block.
                val pos = list.indexOfFirst { it.id == channelId }
                if (pos >= 0) {
                    Log.i("LiveTV", "submitList callback: highlight $channelId at pos=$pos")
                    val adapter = fragment.channelAdapter
                    val prev = adapter.selectedPosition
                    adapter.selectedPosition = pos
                    // Both rows are rebound so the old highlight clears; prev of -1 means no
                    // earlier row.
                    if (prev >= 0) adapter.notifyItemChanged(prev)
                    adapter.notifyItemChanged(pos)
                    fragment.channelList.post(ScrollRunnable(fragment, pos, 1))
                    fragment.pendingChannelId = null
                }
            }
            17            -> {
                val player = target as IJKPlayerActivity
                val error = args as Exception
                player.overlayTitle.text = "CRASH: ${error.javaClass.simpleName}: ${error.message}"
                player.showOverlay()
            }
            18            -> {
                val player = target as IJKPlayerActivity
                val rootView = player.findViewById<FrameLayout>(android.R.id.content)
                rootView.removeView(args as LinearLayout)
            }
            19            -> {
                val player = args as PlayerActivity
                // The source is rebuilt from the activity's current URL, then prepared so playback
                // starts when ready.
                val source = player.buildMediaSource(player.currentUrl)
                (target as ExoPlayer).apply {
                    setMediaSource(source)
                    prepare()
                    playWhenReady = true
                }
            }
            20            -> {
                val player = target as VLCPlayerActivity
                val event = args as MediaPlayer.Event
                // The label shows only below 100 when neither flag blocks it, and hides at 100 or
                // above whatever the flags say.
                if (!player.suppressBufferingStatus && event.buffering < 100f && player.bufferingState == 0) {
                    player.overlayStatus.text = player.getString(R.string.player_buffering)
                    player.overlayStatus.visibility = View.VISIBLE
                } else if (event.buffering >= 100f) {
                    player.overlayStatus.visibility = View.GONE
                }
            }
            else             -> {
                // Any other type reads target as a String label and args as the VLC activity to
                // stop.
                Log.e("VLCPlayer", "VLC error on ${target as String}")
                (args as VLCPlayerActivity).stopPlayback()
            }
        }
    }
}
