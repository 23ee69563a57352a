/*
 * Blocks on one HTTP call and returns the body as text, throwing when the status is not 2xx or the
 * body is missing.
 */
package app.playlist

import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadM3uJob(
    private val client: OkHttpClient,
    private val request: Request,
) {
    fun execute(): String {
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw Exception("Error: ${response.message}")
        }
        return response.body?.string() ?: throw Exception("Empty response")
    }
}
