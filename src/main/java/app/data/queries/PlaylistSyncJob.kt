/*
 * Reloads one stored playlist into the local database and reports progress and results through a
 * home screen fragment. runPlaylistSync reads the playlist by id and snapshots its favorite ids.
 * It then either downloads and parses an M3U file or fetches live, movie and series lists through
 * an Xtream repository, replacing the old channels at the first insert. Afterwards it merges the
 * snapshot with ids queued in shared preferences, restores them as favorites, shows a final
 * status, asks the view model to refresh and rewrites the count labels. Database and network work
 * moves to the IO dispatcher, while fragment views are set on the caller's context, which must
 * therefore be the main thread.
 */
package app.data.queries

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.parser.M3uParser
import com.quanenor.app.data.remote.xtream.XtreamRepository
import com.quanenor.app.presentation.home.HomeFragment
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Exceptions from every step are turned into a final status message by the catch blocks at the end
 * instead of reaching the caller.
 */
suspend fun CoroutineScope.runPlaylistSync(fragment: HomeFragment, preferences: SharedPreferences, playlistId: Long) {
        try {
            val database = AppDatabase.getDatabase(fragment.requireContext())
            val playlist = withContext(Dispatchers.IO) {
                database.playlistDao().getPlaylistById(playlistId)
            }
            // An unknown id ends the sync with an error status before anything is read or deleted.
            if (playlist == null) {
                fragment.showStatus(true, "❌", fragment.getString(R.string.playlist_not_found), fragment.getString(R.string.please_go_back_configure_playlist))
                return
            }
            // Favorites of the old content, kept so they can be restored after the reload
            val existingFavoriteIds = withContext(Dispatchers.IO) {
                database.channelDao().getFavoriteIdsByPlaylist(playlist.id)
            }
            // The old channels are deleted only once new content has been fetched, just before its
            // first insert, so a failed download or an unsupported type leaves them as they were.
            var oldChannelsDeleted = false
            // The local function closes over the flag, so only the first call deletes. For an
            // Xtream sync, the live insert deletes and the movie and series inserts skip it; if
            // live fails, the movie insert deletes instead.
            suspend fun deleteOldChannels() {
                if (!oldChannelsDeleted) database.channelDao().deleteByPlaylist(playlist.id)
                oldChannelsDeleted = true
            }
            // Stays 0 for an empty result, and the final status picks the success or the
            // empty-playlist message from it.
            var channelCount = 0
            // Only "XTREAM" and "M3U" are handled. Any other type stops below, before anything is
            // deleted.
            if (playlist.type != "XTREAM") {
                if (playlist.type != "M3U") {
                    fragment.showStatus(true, "⚠️", fragment.getString(R.string.unsupported_playlist_type), fragment.getString(R.string.type_not_yet_supported, playlist.type))
                    return
                }
                // A new client is built for each sync with 30 second connect and read timeouts; a
                // timeout surfaces as SocketTimeoutException and gets its own status at the end.
                val client = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build()
                val request = Request.Builder()
                    .url(playlist.url)
                    .header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C)")
                    .build()
                val responseBody = withContext(Dispatchers.IO) {
                    val response = client.newCall(request).execute()
                    // A non-2xx reply closes the response and throws, which reaches the generic
                    // catch with the code in its message; nothing has been deleted yet.
                    if (!response.isSuccessful) {
                        response.close()
                        throw IOException("Unexpected response code: ${response.code}")
                    }
                    // A missing body is read as empty text rather than failing.
                    val body = response.body?.string().orEmpty()
                    response.close()
                    body
                }
                val parsedChannels = M3uParser.parse(responseBody)
                // Delete and insert share one IO block after parsing has succeeded, so a parse
                // exception leaves the old channels in place.
                withContext(Dispatchers.IO) {
                    deleteOldChannels()
                    insertChannelList(database, playlist, parsedChannels)
                }
                channelCount = parsedChannels.size
            } else {
                val url = playlist.url
                val repositoryUrl = if (!url.endsWith("/")) "$url/" else url
                val repository = XtreamRepository(repositoryUrl)
                // Progress updates pass false as the first argument; every final result below
                // passes true.
                fragment.showStatus(false, "📡", "Synchronisation", "Chargement des chaînes Live TV...")
                var loadedCount = 0
                var lastError: Exception? = null
                // Each category is loaded on its own; a failure is logged so the next one still runs
                try {
                    val liveStreams = withContext(Dispatchers.IO) { loadLiveStreams(repository, playlist) }
                    withContext(Dispatchers.IO) {
                        deleteOldChannels()
                        insertChannels(database, playlist, liveStreams)
                    }
                    // Only categories that succeeded add to this total.
                    loadedCount += liveStreams.size
                    Log.d("HomeFragment", "Loaded ${liveStreams.size} live channels")
                    // The label shows the live total read back from the database after the insert,
                    // not just this batch.
                    val liveTotal = withContext(Dispatchers.IO) { countLive(database) }
                    fragment.liveCount.text = fragment.getString(R.string.loaded_count_simple, liveTotal)
                } catch (error: Exception) {
                    lastError = error
                    Log.e("HomeFragment", "Error loading live: ${error.message}")
                }
                // The running count is shown so the user sees how many items are already stored.
                fragment.showStatus(false, "🎬", "Synchronisation", "Chargement des Films (${loadedCount} live chargées)...")
                try {
                    val vodStreams = withContext(Dispatchers.IO) { loadMovies(repository, playlist) }
                    withContext(Dispatchers.IO) {
                        deleteOldChannels()
                        insertMovies(database, playlist, vodStreams)
                    }
                    loadedCount += vodStreams.size
                    Log.d("HomeFragment", "Loaded ${vodStreams.size} VOD movies")
                    val vodTotal = withContext(Dispatchers.IO) { countMovies(database) }
                    fragment.moviesCount.text = fragment.getString(R.string.loaded_count_simple, vodTotal)
                } catch (error: Exception) {
                    lastError = error
                    Log.e("HomeFragment", "Error loading VOD: ${error.message}")
                }
                fragment.showStatus(false, "📺", "Synchronisation", "Chargement des Séries (${loadedCount} éléments chargés)...")
                try {
                    val seriesStreams = withContext(Dispatchers.IO) { SeriesFetcher(repository, playlist)() }
                    withContext(Dispatchers.IO) {
                        deleteOldChannels()
                        insertSeries(database, playlist, seriesStreams)
                    }
                    loadedCount += seriesStreams.size
                    Log.d("HomeFragment", "Loaded ${seriesStreams.size} series")
                    val seriesTotal = withContext(Dispatchers.IO) { SeriesCountQuery(database)() }
                    fragment.seriesCount.text = fragment.getString(R.string.loaded_count_simple, seriesTotal)
                } catch (error: Exception) {
                    lastError = error
                    Log.e("HomeFragment", "Error loading series: ${error.message}")
                }
                // When no category could be fetched, its error is reported below instead of an
                // empty playlist, and the old channels are kept.
                if (!oldChannelsDeleted) lastError?.let { throw it }
                // Reached when at least one category inserted or none failed. For example, 120
                // live, a failed movie fetch and 30 series give 150, and the movie error is only
                // logged.
                channelCount = loadedCount
            }

            // Restore the previous favorites together with those queued while the playlist was loading
            val pendingIds = preferences.getStringSet("pending_favorite_ids", emptySet()) ?: emptySet()
            // distinct drops ids found in both sources, so [a, b] plus {b, c} yields [a, b, c].
            val favoriteIds = (existingFavoriteIds + pendingIds).distinct()
            if (favoriteIds.isNotEmpty()) {
                withContext(Dispatchers.IO) {
                    restoreFavorites(database, favoriteIds)
                }
            }
            // The queued ids are removed only after the restore step; an exception earlier in the
            // method skips this, so they remain queued for the next sync.
            if (pendingIds.isNotEmpty()) {
                preferences.edit().remove("pending_favorite_ids").apply()
            }

            // A final status is shown even when some Xtream categories failed, as long as
            // something was inserted.
            if (channelCount > 0) {
                fragment.showStatus(true, "✅", fragment.getString(R.string.connection_successful), fragment.getString(R.string.found_channels, channelCount, playlist.name))
            } else {
                fragment.showStatus(true, "⚠️", fragment.getString(R.string.no_channels_found), fragment.getString(R.string.your_playlist_is_empty, playlist.name))
            }
            val viewModel = fragment.viewModel
            // The refresh runs in the view model's own scope, so this method does not wait for it
            // and it is not cancelled with this coroutine.
            viewModel.viewModelScope.launch {
                viewModel.refreshHomeData()
            }
            // All totals are read again from the database so the labels match the stored state for
            // both playlist types, including the M3U path, which set no category label earlier.
            val channelsCount = withContext(Dispatchers.IO) { TotalChannelCountQuery(database)() }
            val liveTotal = withContext(Dispatchers.IO) { countLive(database) }
            val moviesTotal = withContext(Dispatchers.IO) { countMovies(database) }
            val seriesTotal = withContext(Dispatchers.IO) { SeriesCountQuery(database)() }
            // The channel label is nullable and is updated only when the view exists.
            fragment.channelText?.text = fragment.getString(R.string.loaded_count_simple, channelsCount)
            fragment.liveCount.text = fragment.getString(R.string.loaded_count_simple, liveTotal)
            fragment.moviesCount.text = fragment.getString(R.string.loaded_count_simple, moviesTotal)
            fragment.seriesCount.text = fragment.getString(R.string.loaded_count_simple, seriesTotal)
        } catch (error: UnknownHostException) {
            fragment.showStatus(true, "📡", fragment.getString(R.string.no_internet_connection), fragment.getString(R.string.check_your_network_connection_and_try_again))
        } catch (error: SocketTimeoutException) {
            fragment.showStatus(true, "⏱️", fragment.getString(R.string.connection_timeout), fragment.getString(R.string.the_playlist_server_is_not_responding_try_again_later))
        } catch (error: Exception) {
            // A null message falls back to a fixed text so the formatted string always has an
            // argument.
            fragment.showStatus(true, "❌", fragment.getString(R.string.failed_to_load_playlist), fragment.getString(R.string.error, error.message ?: "Unknown error"))
        }
}
