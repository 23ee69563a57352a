package dispatch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.I_2
import androidx.appcompat.app.k_2
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.audio.AudioManagerCompat
import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.ui.PlayerView
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.`MultiInstanceInvalidationClient$callback$1`
import androidx.room.TransactionExecutor

import com.google.android.material.datepicker.D_2
import com.google.android.material.datepicker.i_2
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.presentation.livetv.LiveTvFragment
import com.quanenor.app.presentation.player.IJKPlayerActivity
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.player.VLCPlayerActivity

import app.livetv.ScrollRunnable

import output.OutputResult

import handlers.HandlerFactory

import java.util.Date
import java.util.Random

import tasks.FileOutputCallback
import tasks.PendingOperation

import org.videolan.libvlc.MediaPlayer

/**
 * Runs one of several actions chosen by type, casting target and args to what that action expects.
 * A mismatched target or args fails with ClassCastException, and any type without its own branch
 * goes to the last branch.
 */
class DispatchRunnable(val target: Any?, val type: Int, val args: Any?) : Runnable {
    override fun run() {
        when (type) {
            0 -> (target as FontLoadCallback).onFontLoaded(args as Typeface)
            1 -> {
                val runnable = args as Runnable
                val owner = target as I_2
                // owner.a() sits in finally so it runs even when runnable throws; the exception
                // still propagates.
                try {
                    runnable.run()
                } finally {
                    owner.a()
                }
            }
            2 -> SimpleBasePlayer.d(target as SimpleBasePlayer, args as PendingOperation)
            3 -> AudioManagerCompat.a(target as Context, args as ConditionVariable)
            4 -> MediaMetricsListener.d(target as MediaMetricsListener, args as TrackChangeEvent)
            5 -> MediaMetricsListener.c(target as MediaMetricsListener, args as NetworkEvent)
            6 -> MediaMetricsListener.a(target as MediaMetricsListener, args as PlaybackErrorEvent)
            7 -> MediaMetricsListener.b(target as MediaMetricsListener, args as PlaybackMetrics)
            8 -> MediaMetricsListener.e(target as MediaMetricsListener, args as PlaybackStateEvent)
            9 -> SphericalGLSurfaceView.b(target as SphericalGLSurfaceView, args as SurfaceTexture)
            10 -> PlayerView.a(target as PlayerView, args as Bitmap)
            11 -> `MultiInstanceInvalidationClient$callback$1`.h(target as MultiInstanceInvalidationClient, args as Array<String>)
            12 -> TransactionExecutor.a(target as Runnable?, args as TransactionExecutor)
            13            -> {
                val listener = target as i_2
                val parent = listener.b.context
                // Spaces become non-breaking spaces so the argument and the formatted date are not
                // split across lines.
                val errorMsg = parent.getString(2132017597) +
                        "\n" + String.format(parent.getString(2132017599), (args as String).replace(' ', '\u00a0')) +
                        "\n" + String.format(parent.getString(2132017598), listener.d.format(Date(D_2.h().timeInMillis)).replace(' ', '\u00a0'))
                listener.b.error = errorMsg
                listener.a()
            }
            14           -> {
                val handler = if (Build.VERSION.SDK_INT >= 28) HandlerFactory.create(Looper.getMainLooper())
                        else Handler(Looper.getMainLooper())
                // nextInt(1000) yields 0..999, so the delay is 5000..5999 ms; maxOf keeps the
                // bound positive, as nextInt requires.
                val delay = Random().nextInt(maxOf(1000, 1)) + 5000
                handler.postDelayed(k_2(args as Context, 1), (delay).toLong())
            }
            15 -> (target as FileOutputCallback).onResult(args as OutputResult)
            16 -> {
                val fragment = target as LiveTvFragment
                // With no pending channel there is nothing to highlight.
                val channelId = fragment.pendingChannelId ?: return
                val list = args as List<Channel>
                val pos = list.indexOfFirst { it.id == channelId }
                // When the channel is absent from this list, pendingChannelId stays set so a later
                // list can still apply it.
                if (pos >= 0) {
                    Log.i("LiveTV", "submitList callback: highlight $channelId at pos=$pos")
                    val adapter = fragment.channelAdapter
                    val prev = adapter.selectedPosition
                    adapter.selectedPosition = pos
                    // Only the old and new rows are redrawn; a negative prev means no earlier
                    // selection.
                    if (prev >= 0) adapter.notifyItemChanged(prev)
                    adapter.notifyItemChanged(pos)
                    // Posted rather than run here, so scrolling happens after this callback
                    // returns.
                    fragment.channelList.post(ScrollRunnable(fragment, pos, 1))
                    fragment.pendingChannelId = null
                }
            }
            17            -> {
                val player = target as IJKPlayerActivity
                val error = args as Exception
                // A null message prints as "null".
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
                val source = player.buildMediaSource(player.mediaUri)
                (target as ExoPlayer).apply {
                    setMediaSource(source)
                    prepare()
                    playWhenReady = true
                }
            }
            20            -> {
                val player = target as VLCPlayerActivity
                val event = args as MediaPlayer.Event
                // The status shows only below 100% when not suppressed and bufferingState is 0. At
                // 100% it hides regardless of those flags; otherwise it is left unchanged.
                if (!player.suppressBufferingStatus && event.buffering < 100f && player.bufferingState == 0) {
                    player.overlayStatus.text = player.getString(2132017724)
                    player.overlayStatus.visibility = View.VISIBLE
                } else if (event.buffering >= 100f) {
                    player.overlayStatus.visibility = View.GONE
                }
            }
            else             -> {
                Log.e("VLCPlayer", "VLC error on ${target as String}")
                (args as VLCPlayerActivity).stopPlayback()
            }
        }
    }
}
