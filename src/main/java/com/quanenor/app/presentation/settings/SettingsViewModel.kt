/*
 * Imports an IPTV channel list from one of three sources into the local database: an M3U playlist
 * URL, an Xtream server's player_api.php, or a Stalker portal reached with a MAC address. Each
 * import runs in viewModelScope. It sets isLoading, reports progress as French text through
 * importStatus, and does its network and database work on Dispatchers.IO. On success it inserts a
 * new playlist row, deletes every stored channel, inserts the new channels tagged with that
 * playlist id, and saves the connection details in shared preferences. Any exception ends the
 * import with an error message, and the finally block always clears isLoading.
 */
package com.quanenor.app.presentation.settings

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quanenor.app.core.utils.toEntity
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.parser.M3uParser
import com.quanenor.app.data.remote.xtream.XtreamRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Each import method starts its own coroutine, and the two flows are the only state the imports
 * share.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * All three imports write through this same database instance, taken from the application
     * context.
     */
    private val db = AppDatabase.getInstance(application)
    /**
     * Private preferences file where successful imports store their URLs, credentials, MAC address
     * and optional EPG URL.
     */
    private val prefs = application.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)

    /**
     * Holds the latest progress, result or error message, and starts as an empty string before any
     * import.
     */
    private val _importStatus = MutableStateFlow("")
    val importStatus: StateFlow<String> = _importStatus

    /**
     * Is true from the start of an import until its finally block runs, including after an early
     * return.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Downloads the playlist text, checks that it looks like M3U, parses it with M3uParser and
     * replaces the stored channels; epgUrl is saved only when it is not blank.
     */
    fun importM3u(url: String, epgUrl: String = "") {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                _importStatus.value = "Connexion au serveur..."

                // A new client is built on every call, and the 120-second read timeout is the
                // longest wait allowed between reads of the response.
                val client = OkHttpClient.Builder()
                    .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                    .readTimeout(120, java.util.concurrent.TimeUnit.SECONDS)
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .build()

                // A malformed URL makes Request.Builder.url throw, and that exception is reported
                // by the catch block as "Erreur: ...".
                val request = Request.Builder()
                    .url(url.trim())
                    .header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/532.4 (KHTML, like Gecko) Safari/532.4")
                    .build()

                // The blocking execute() call and the full read of the body both run on the IO
                // dispatcher, so the whole response ends up in memory as one String.
                val content = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    val response = client.newCall(request).execute()
                    Log.d("M3U_DOWNLOAD", "Response code: ${response.code}")
                    Log.d("M3U_DOWNLOAD", "Content-Type: ${response.header("Content-Type")}")
                    Log.d("M3U_DOWNLOAD", "Content-Length header: ${response.header("Content-Length")}")

                    // The response is closed before throwing so its connection is released, and
                    // the HTTP code becomes the error message.
                    if (!response.isSuccessful) {
                        response.close()
                        throw Exception("Erreur serveur: ${response.code}")
                    }

                    response.body?.string() ?: throw Exception("Reponse vide")
                }

                Log.d("M3U_DOWNLOAD", "Downloaded ${content.length} chars")
                Log.d("M3U_DOWNLOAD", "Preview: ${content.take(300)}")

                if (content.isEmpty()) {
                    _importStatus.value = "Reponse vide du serveur"
                    return@launch
                }

                // The check passes if either marker appears anywhere in the text, not only at the
                // start; an HTML page containing neither is rejected and its first 100 characters
                // are shown.
                if (!content.contains("#EXTM3U") && !content.contains("#EXTINF")) {
                    Log.e("M3U_DOWNLOAD", "Invalid format, first 500 chars: ${content.take(500)}")
                    _importStatus.value = "Format invalide. Recu: ${content.take(100)}"
                    return@launch
                }

                _importStatus.value = "Analyse de la playlist..."
                val channels = M3uParser.parse(content)

                if (channels.isEmpty()) {
                    _importStatus.value = "Aucune chaine trouvee dans la playlist"
                    return@launch
                }

                _importStatus.value = "Sauvegarde de ${channels.size} chaines..."

                // The playlist row is inserted first so its generated id can tag the channels;
                // deleteAll removes channels from every earlier playlist, while the earlier
                // playlist rows stay.
                withContext(kotlinx.coroutines.Dispatchers.IO) {
                    val playlistId = db.playlistDao().insert(
                        com.quanenor.app.data.local.database.PlaylistEntity(
                            name = "M3U Playlist",
                            url = url.trim(),
                            type = "M3U"
                        )
                    )
                    db.channelDao().deleteAll()
                    db.channelDao().insertAll(channels.map { it.toEntity(playlistId) })
                }

                // apply() writes the preferences in the background, so the success message is set
                // without waiting for the write.
                prefs.edit().putString("m3u_url", url.trim()).apply()
                if (epgUrl.isNotBlank()) prefs.edit().putString("epg_url", epgUrl.trim()).apply()

                _importStatus.value = "${channels.size} chaines importees avec succes !"

            } catch (e: Exception) {
                // Network, HTTP, URL and parsing failures all end here, and the exception's
                // message is shown to the user.
                Log.e("M3U", "Import error", e)
                _importStatus.value = "Erreur: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Checks the credentials with a direct player_api.php request, then loads live streams through
     * XtreamRepository and replaces the stored channels.
     */
    fun importXtream(url: String, username: String, password: String, epgUrl: String = "") {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                var cleanUrl = url.trim()
                if (!cleanUrl.endsWith("/")) cleanUrl = "$cleanUrl/"

                _importStatus.value = "Connexion Xtream..."
                Log.d("Xtream", "Connecting to: ${cleanUrl}player_api.php")

                val client = okhttp3.OkHttpClient.Builder()
                    .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                    .readTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .build()

                // Test de connexion d'abord
                val testUrl = "${cleanUrl}player_api.php".toHttpUrl().newBuilder()
                    .addQueryParameter("username", username.trim()).addQueryParameter("password", password.trim()).build()
                // The password is masked in the log, even though the real request URL carries it
                // as a query parameter.
                Log.d("Xtream", "Test URL: ${cleanUrl}player_api.php?username=${username.trim()}&password=***")

                val testRequest = okhttp3.Request.Builder()
                    .url(testUrl)
                    .header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/532.4 (KHTML, like Gecko) Safari/532.4")
                    .build()

                // A non-success HTTP code throws, while a missing body gives an empty string that
                // the check below handles.
                val testBody = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    val response = client.newCall(testRequest).execute()
                    Log.d("Xtream", "Test response code: ${response.code}")
                    if (!response.isSuccessful) { response.close(); throw Exception("Serveur inaccessible: ${response.code}") }
                    response.body?.string() ?: ""
                }

                Log.d("Xtream", "Test response: ${testBody.take(300)}")

                // An empty body, or the literal text "null", is treated as rejected credentials,
                // and the import stops before any stream list is requested.
                if (testBody.isEmpty() || testBody == "null") {
                    _importStatus.value = "Identifiants incorrects ou compte expire"
                    return@launch
                }

                _importStatus.value = "Recuperation des chaines live..."

                // The repository is given the URL with its trailing slash, the same value stored
                // in the playlist row and in the preferences.
                val repo = XtreamRepository(cleanUrl)
                val channels = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    repo.getLiveStreams(username.trim(), password.trim())
                }

                Log.d("Xtream", "Got ${channels.size} channels")

                if (channels.isEmpty()) {
                    _importStatus.value = "Aucune chaine trouvee. Verifiez vos identifiants."
                    return@launch
                }

                _importStatus.value = "Sauvegarde de ${channels.size} chaines..."

                // Unlike the other sources, this playlist row also stores the trimmed username and
                // password.
                withContext(kotlinx.coroutines.Dispatchers.IO) {
                    val playlistId = db.playlistDao().insert(
                        com.quanenor.app.data.local.database.PlaylistEntity(
                            name = "Xtream Playlist",
                            url = cleanUrl,
                            type = "XTREAM",
                            username = username.trim(),
                            password = password.trim()
                        )
                    )
                    db.channelDao().deleteAll()
                    db.channelDao().insertAll(channels.map { it.toEntity(playlistId) })
                }

                prefs.edit()
                    .putString("xtream_url", cleanUrl)
                    .putString("xtream_user", username.trim())
                    .putString("xtream_pass", password.trim())
                    .apply()

                // The EPG URL overwrites the same "epg_url" key that the M3U import uses.
                if (epgUrl.isNotBlank()) prefs.edit().putString("epg_url", epgUrl.trim()).apply()

                _importStatus.value = "${channels.size} chaines importees !"

            } catch (e: Exception) {
                Log.e("Xtream", "Import error", e)
                _importStatus.value = "Erreur: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }
    /**
     * Authenticates with the portal using the MAC address, uses the returned token to fetch the
     * channels, and then replaces the stored channels; unlike the other imports, it saves no EPG
     * URL.
     */
    fun importStalker(portalUrl: String, macAddress: String) {
        viewModelScope.launch {
            _isLoading.value = true
            // Unlike the other imports, the first status message is set before the try block.
            _importStatus.value = "Connexion au portail Stalker..."

            try {
                Log.d("Stalker", "Connecting to: ${portalUrl.trim()} mac: ${macAddress.trim()}")

                val repo = com.quanenor.app.data.remote.stalker.StalkerRepository()

                // Authentification
                _importStatus.value = "Authentification MAC..."
                // Any authentication failure thrown by the repository skips channel loading and is
                // reported as "Erreur Stalker: ...".
                val token = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    repo.authenticate(portalUrl.trim(), macAddress.trim())
                }

                // Recuperation des chaines
                _importStatus.value = "Recuperation des chaines..."
                val channels = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    repo.getChannels(portalUrl.trim(), macAddress.trim(), token)
                }

                Log.d("Stalker", "Got ${channels.size} channels")

                // An empty channel list leaves the existing channels and preferences unchanged.
                if (channels.isEmpty()) {
                    _importStatus.value = "Aucune chaine trouvee sur ce portail"
                    return@launch
                }

                _importStatus.value = "Sauvegarde de ${channels.size} chaines..."

                withContext(kotlinx.coroutines.Dispatchers.IO) {
                    val playlistId = db.playlistDao().insert(
                        com.quanenor.app.data.local.database.PlaylistEntity(
                            name = "Stalker Portal",
                            url = portalUrl.trim(),
                            type = "STALKER",
                            macAddress = macAddress.trim()
                        )
                    )
                    // As with the other sources, this step clears every previously imported
                    // channel, whatever playlist it came from.
                    db.channelDao().deleteAll()
                    db.channelDao().insertAll(channels.map { it.toEntity(playlistId) })
                }

                prefs.edit()
                    .putString("stalker_url", portalUrl.trim())
                    .putString("stalker_mac", macAddress.trim())
                    .apply()

                _importStatus.value = "${channels.size} chaines Stalker importees !"

            } catch (e: Exception) {
                Log.e("Stalker", "Import failed", e)
                _importStatus.value = "Erreur Stalker: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }
}
