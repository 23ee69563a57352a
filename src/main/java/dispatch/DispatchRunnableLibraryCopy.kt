// Library code that R8 merged into dispatch.DispatchRunnable (types 0-15: AppCompat, Media3, Room, Material
// datepicker, ProfileInstaller lambdas). No app code creates these types; kept here verbatim, out of the build.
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
import androidx.appcompat.app.I_2
import androidx.appcompat.app.k_2
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.audio.AudioManagerCompat
import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.ui.PlayerView
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.`MultiInstanceInvalidationClient$callback$1`
import androidx.room.TransactionExecutor
import com.google.android.material.datepicker.D_2
import com.google.android.material.datepicker.i_2
import output.OutputResult
import handlers.HandlerFactory
import java.util.Date
import java.util.Random
import tasks.FileOutputCallback
import tasks.PendingOperation

/**
 * Runs one of sixteen fixed actions chosen by type, casting target and args to what that case
 * needs. Any other type does nothing.
 */
class DispatchRunnableLibraryCopy(val target: Any?, val type: Int, val args: Any?) : Runnable {
    /**
     * Each type expects a specific pair of target and args types. A mismatched pair throws
     * ClassCastException when run.
     */
    override fun run() {
        when (type) {
            // Type 0 passes the Typeface held in args to the font callback in target.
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
            // Types 2 to 12 pass the pair unchanged to a static method of the class named in the
            // cast. The argument order follows each callee: type 12 passes target first and args
            // second.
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
            // Type 13 builds a three-line message from three string resources. It stores the
            // message in the error property reached through the listener's b field, then calls the
            // listener's a().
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
                // From API 28 on, the main-looper handler comes from HandlerFactory; older
                // versions construct a plain Handler.
                val handler = if (Build.VERSION.SDK_INT >= 28) HandlerFactory.create(Looper.getMainLooper())
                        else Handler(Looper.getMainLooper())
                // nextInt(1000) yields 0..999, so the delay is 5000..5999 ms; maxOf keeps the
                // bound positive, as nextInt requires.
                val delay = Random().nextInt(maxOf(1000, 1)) + 5000
                handler.postDelayed(k_2(args as Context, 1), (delay).toLong())
            }
            // Type 15 passes the OutputResult in args to the FileOutputCallback in target.
            15 -> (target as FileOutputCallback).onResult(args as OutputResult)
        }
    }
}
