/*
 * Saves an edited playlist and reloads its channels, showing progress in a status text and
 * progress bar. The edited row is written first. Favorite ids are read, the old channels are
 * deleted, and new channels are fetched from an Xtream server or an M3U URL, depending on the
 * stored type. The saved favorites are then restored. Storage and network work runs on the IO
 * dispatcher, and view updates stay on the caller's thread.
 */
package app.playlist

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.actions.DispatchRunnable
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.data.parser.M3uParser
import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class SavePlaylistCoroutine(
    private val progressBar: ProgressBar,
    private val statusText: TextView,
    private val activity: ProfileActivity,
    private val playlist: PlaylistEntity,
    private val playlistName: String,
    private val playlistUrl: String,
    private val username: String,
    private val password: String
) {
    /**
     * Views are touched on the caller's context, so call this from the main thread; database and
     * network work is moved to Dispatchers.IO.
     */
    suspend fun save() {
        progressBar.visibility = View.VISIBLE
        statusText.text = "Saving changes..."
        statusText.visibility = View.VISIBLE
        try {
            val db = AppDatabase.getInstance(activity)
            // copy keeps the fields of the original entity that are not listed here, and stamps
            // lastUpdated with the current time.
            val updated = playlist.copy(
                name = playlistName,
                url = playlistUrl,
                username = username,
                password = password,
                lastUpdated = System.currentTimeMillis()
            )
            withContext(Dispatchers.IO) { insertPlaylist(db, updated) }
            val existingFavIds = withContext(Dispatchers.IO) { FavoriteIdLoader(db, playlist).loadFavoriteIds() }
            // From this point the old channels are gone. If a later fetch fails, the playlist has
            // no channels and only the error text is shown.
            withContext(Dispatchers.IO) { deleteChannels(db, playlist) }

            val type = playlist.type
            // A type other than XTREAM or M3U fetches nothing, so the playlist is left without
            // channels.
            if (type == "XTREAM") {
                statusText.text = "Connecting with new credentials..."
                var baseUrl = playlistUrl
                if (!playlistUrl.endsWith("/")) {
                    baseUrl = baseUrl + "/"
                }
                val repo = XtreamRepository(baseUrl)
                val channels = withContext(Dispatchers.IO) { LiveStreamFetcher(repo, username, password).fetch() }
                withContext(Dispatchers.IO) { insertChannels(db, playlist, channels) }
                statusText.text = "${channels.size} channels updated!"
            } else if (type == "M3U") {
                statusText.text = "Downloading M3U..."
                // A fresh client is built with 30-second connect and read timeouts for this single
                // download.
                val clientBuilder = OkHttpClient.Builder()
                val timeout = TimeUnit.SECONDS
                clientBuilder.connectTimeout(30, timeout)
                clientBuilder.readTimeout(30, timeout)
                val client = clientBuilder.build()
                val requestBuilder = Request.Builder()
                requestBuilder.url(playlistUrl)
                requestBuilder.header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C)")
                val request = requestBuilder.build()
                val content = withContext(Dispatchers.IO) { RequestExecutor(client, request).execute() }
                // Parsing runs on the caller's thread, not on the IO dispatcher.
                val channels = M3uParser.parse(content)
                withContext(Dispatchers.IO) { ChannelInserter(db, playlist, channels).insert() }
                statusText.text = "${channels.size} channels updated!"
            }
            // Restoring is skipped when there were no favorites before the reload.
            if (existingFavIds.isNotEmpty()) {
                withContext(Dispatchers.IO) { FavoritesRestorer(existingFavIds, db).restore() }
            }
            // Hand over to the activity's follow-up action after a short pause
            activity.window.decorView.postDelayed(DispatchRunnable(21, activity), 1500L)
        } catch (e: Exception) {
            // Any exception from the steps above ends the save here, and its message is shown to
            // the user.
            statusText.text = "Error: ${e.message}"
        } finally {
            // The progress bar is hidden whether the save succeeds or fails.
            progressBar.visibility = View.GONE
        }
    }
}
