/*
 * Downloads a playlist over HTTP, parses it into channels, and stores a playlist row plus its
 * channels, reporting each stage in the activity's status text. Network and database work run on
 * the IO dispatcher, while status updates stay on the caller's context. The playlist insert must
 * come first because its returned id links every channel row. Any exception ends in an error
 * message, and the progress bar is hidden on every exit path.
 */
package app.playlist

import android.view.View
import app.classify.toChannelEntity
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.data.parser.M3uParser
import com.quanenor.app.presentation.profile.AddProfileActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Import an M3U playlist from URL.
 */
suspend fun AddProfileActivity.importM3uPlaylist(url: String, name: String) {
    progressBar.visibility = View.VISIBLE
    statusText.text = getString(R.string.downloading_playlist)

    try {
        // Download M3U content
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C)")
            .build()

        val content = withContext(Dispatchers.IO) {
            // A missing body yields an empty string rather than null, and the use block closes the
            // response either way.
            client.newCall(request).execute().use { response ->
                response.body?.string().orEmpty()
            }
        }

        // Parse M3U content
        val channels = M3uParser.parse(content)

        // Returning here still runs the finally block, so the progress bar is hidden and nothing
        // is saved.
        if (channels.isEmpty()) {
            statusText.text = getString(R.string.no_channels_found)
            return
        }

        statusText.text = getString(R.string.parsing_channels, channels.size)

        // Save to database
        val database = AppDatabase.getDatabase(this@importM3uPlaylist)
        withContext(Dispatchers.IO) {
            val playlistId = database.playlistDao().insert(
                PlaylistEntity(
                    name = name,
                    url = url,
                    type = "M3U"
                )
            )
            database.channelDao().insertAll(channels.map { it.toChannelEntity(playlistId) })
        }

        statusText.text = getString(R.string.import_successful, channels.size)
        AddProfileActivity.finishAfterDelay(this)

    } catch (e: Exception) {
        statusText.text = getString(R.string.error_generic, e.message)
    } finally {
        progressBar.visibility = View.GONE
    }
}
