/*
 * Runs an OkHttp request synchronously and returns the body as text, throwing on a status outside
 * 2xx or on a missing body.
 */
package app.data.queries

import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun fetchResponseBody(
    client: OkHttpClient,
    request: Request
): String {
    val response = client.newCall(request).execute()
    if (!response.isSuccessful) { response.close(); throw Exception("Server returned ${response.code}") }
    return response.body?.string()
        ?: throw Exception("Empty response from server")
}
