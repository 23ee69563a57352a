/*
 * Mirrors ExoPlayer state onto PlayerActivity's play button and overlay title, and runs a bounded
 * retry loop on errors. The activity's retryCount ties the callbacks together: errors raise it,
 * READY resets it to 0, and buffering reads it to decide whether to overwrite the title.
 */
package app.player

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.quanenor.app.R
import com.quanenor.app.presentation.player.PlayerActivity
import dispatch.DispatchRunnable

class PlayerEventListener(private val activity: PlayerActivity, private val player: ExoPlayer) : Player.Listener {

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        activity.btnPlayPause.setText(if (isPlaying) "⏸" else "▶")
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Only BUFFERING and READY lead to any UI change; IDLE and ENDED are ignored.
        if (playbackState != Player.STATE_BUFFERING) {
            if (playbackState == Player.STATE_READY) {
                // Resetting here gives a later error the full maxRetries budget again.
                activity.retryCount = 0
                activity.overlayTitle.setText(PlayerActivity.formatTitle(activity.channelName))
                activity.btnPlayPause.setText(if (player.isPlaying) "⏸" else "▶")
                return
            }
            return
        }
        // While a retry is pending, retryCount is above 0, so the retry message stays up instead
        // of being replaced by the buffering text.
        if (activity.retryCount == 0) {
            activity.overlayTitle.setText(activity.getString(R.string.buffering))
            activity.showOverlay()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("Player", "ERROR on URL: ${activity.currentUrl}")
        Log.e("Player", "Error code: ${error.errorCodeName}, message: ${error.message}")
        Log.e("Player", "Cause: ${error.cause?.javaClass?.simpleName}: ${error.cause?.message}")
        Log.e("Player", "Cause of cause: ${error.cause?.cause?.javaClass?.simpleName}: ${error.cause?.cause?.message}")
        val retries = activity.retryCount
        val maxRetries = activity.maxRetries
        if (retries < maxRetries) {
            // The count goes up before scheduling, so the first retry waits 2000 ms and the second
            // 4000 ms, never 0.
            activity.retryCount = retries + 1
            activity.overlayTitle.setText(activity.getString(R.string.connection_retry, activity.retryCount, maxRetries))
            activity.showOverlay()
            // Retry with a delay that grows with each attempt
            activity.handler.postDelayed(DispatchRunnable(player, 19, activity), activity.retryCount * 2000L)
            return
        }
        // Reached once retryCount equals maxRetries. Every later error lands here again until a
        // READY state resets the count.
        activity.overlayTitle.setText(activity.getString(R.string.connection_failed))
        activity.showOverlay()
    }
}
