package app.playlist

import network.HttpClient
import network.HttpRequest

class RequestExecutor(
    private val httpClient: HttpClient,
    private val request: HttpRequest
) {
    suspend fun execute() = httpClient.newCall(request).execute().let { response ->
        if (!response.isSuccessful) throw Exception("Error: ${response.code}")
        // A present but empty body yields an empty string, not an exception.
        response.body?.string() ?: throw Exception("Empty response")
    }
}
