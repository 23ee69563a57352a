/*
 * retries playback after errors by posting a PrepareRunnable on the main looper up to three times
 * with growing delays, and resets the count once the player reaches ready.
 */
package app.multiscreen

import android.os.Handler
import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.BaseMediaSource

class PlayerRetryListener(
    val player: ExoPlayer,
    val mediaSource: BaseMediaSource
) : Player.Listener {

    var retryCount = 0

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY)
            retryCount = 0
    }

    override fun onPlayerError(error: PlaybackException) {
        // delays grow with the count (2000, 4000, 6000 ms), and after the third retry further
        // errors post nothing.
        if (retryCount < 3) {
            retryCount++
            Handler(Looper.getMainLooper()).postDelayed(PrepareRunnable(player, mediaSource, 1),
                (2000 * retryCount).toLong()
            )
        }
    }
}
