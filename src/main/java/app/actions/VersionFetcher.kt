package app.actions

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the latest published version name and code; null on any failure.
 */
class VersionFetcher(
    private val fallbackVersion: String,
    private val fallbackCode: Long,
) {
    /**
     * Network I/O blocks despite suspend, so callers must switch to an IO dispatcher. Connect and
     * read each wait at most 8 s.
     */
    suspend fun fetch(): Pair<String, Long>? {
        return try {
            val conn = URL(System.getProperty("update.check.url", "https://media-app.example/api/app/version"))
                .openConnection() as HttpURLConnection
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.requestMethod = "GET"
            // The reader is closed and the connection released on failure too.
            val json = try { conn.inputStream.bufferedReader().use { it.readText() } } finally { conn.disconnect() }
            val reply = JSONObject(json)
            // Missing fields fall back to the constructor values, so a reply without versionCode
            // compares as the current build.
            Pair(
                reply.optString("versionName", fallbackVersion),
                reply.optLong("versionCode",   fallbackCode),
            )
        } catch (e: Exception) { null }
    }
}
