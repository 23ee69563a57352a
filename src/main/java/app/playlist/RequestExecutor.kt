/*
 * Runs an OkHttp request and returns the response body as a string.
 */
package app.playlist

import okhttp3.OkHttpClient
import okhttp3.Request

class RequestExecutor(
    private val httpClient: OkHttpClient,
    private val request: Request
) {
    /**
     * The call blocks the current thread even inside suspend; a status outside 200–299 closes the
     * response and throws with its code.
     */
    suspend fun execute() = httpClient.newCall(request).execute().let { response ->
        if (!response.isSuccessful) { response.close(); throw Exception("Error: ${response.code}") }
        response.body?.string() ?: throw Exception("Empty response")
    }
}
