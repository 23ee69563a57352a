/*
 * Launches playback of a stream URL in whichever player the user chose. playStream reads the saved
 * choice for live or on-demand content from shared preferences. It then either sends an implicit
 * ACTION_VIEW intent to an external app or opens one of the in-app player activities. startPlayer
 * is the shared fallback that opens PlayerActivity with the stream extras. It runs when an
 * external player cannot be resolved or the saved choice matches no branch.
 */
package app.classify

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.quanenor.app.R
import com.quanenor.app.presentation.player.IJKPlayerActivity
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.player.VLCPlayerActivity
import utils.StreamUtils

/**
 * configure runs last inside apply, so it can add extras or flags and can even overwrite the three
 * stream extras; passing null skips it.
 */
fun Context.startPlayer(
    streamUrl: String,
    title: String,
    channelId: String,
    configure: (Intent.() -> Unit)?
) {
    val intent = Intent(this, PlayerActivity::class.java).apply {
        putExtra("stream_url", streamUrl)
        putExtra("stream_title", title)
        putExtra("channel_id", channelId)
        configure?.invoke(this)
    }
    startActivity(intent)
}

/**
 * Reads the player preference and launches the chosen player.
 * Supports: exoplayer, ijkplayer, system, mxplayer, vlc
 * Falls back to exoplayer if the chosen external player is not installed.
 */
fun Context.playStream(
    streamUrl: String,
    title: String,
    channelId: String = "",
    isLive: Boolean
) {
    val prefs = getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
    val key = if (isLive) "live_player" else "vod_player"
    // With nothing saved, the default depends on StreamUtils.tvMode: true gives ijkplayer, while
    // false or null gives vlc.
    val fallback = if (StreamUtils.tvMode ?: false) "ijkplayer" else "vlc"
    // The elvis keeps playerChoice non-null for the when below, even if a null string was stored
    // under the key.
    val playerChoice = prefs.getString(key, fallback) ?: fallback

    // Any value not matched below, including "exoplayer" or an unknown string, goes to
    // startPlayer.
    when (playerChoice) {
        "system" -> {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(Uri.parse(streamUrl), "video/*")
                putExtra("title", title)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // A null package keeps the intent implicit, so any installed app that handles
                // video can resolve it.
                setPackage(null)
            }
            // Checking resolveActivity first avoids the ActivityNotFoundException that
            // startActivity throws when no app handles the intent.
            if (intent.resolveActivity(packageManager) != null) startActivity(intent)
            else {
                Toast.makeText(this, getString(R.string.player_not_installed, "System player"), Toast.LENGTH_LONG).show()
                startPlayer(streamUrl, title, channelId, null)
            }
        }
        "mxplayer" -> {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(Uri.parse(streamUrl), "video/*")
                putExtra("title", title)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            var launched = false
            // Packages are tried in list order and the first that resolves is launched. The same
            // intent is reused, so each pass replaces the package set by the previous one.
            for (pkg in listOf("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ad")) {
                intent.setPackage(pkg)
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent); launched = true; break
                }
            }
            if (!launched) {
                Toast.makeText(this, getString(R.string.player_not_installed, "MX Player"), Toast.LENGTH_LONG).show()
                startPlayer(streamUrl, title, channelId, null)
            }
        }
        "vlc" -> {
            // No resolve check is made here, since the target is an activity inside this app.
            val intent = Intent(this, VLCPlayerActivity::class.java).apply {
                putExtra("stream_url", streamUrl)
                putExtra("stream_title", title)
                putExtra("channel_id", channelId)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        }
        "ijkplayer" -> {
            val intent = Intent(this, IJKPlayerActivity::class.java).apply {
                putExtra("stream_url", streamUrl)
                putExtra("stream_title", title)
                putExtra("channel_id", channelId)
            }
            startActivity(intent)
        }
        else -> startPlayer(streamUrl, title, channelId, null)
    }
}
