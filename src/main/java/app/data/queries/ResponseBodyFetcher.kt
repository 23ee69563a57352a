package app.data.queries

import e2.A_2
import e2.D_2

suspend fun fetchResponseBody(
    client: A_2,
    request: D_2
): String {
    val response = client.a(request).e()
    if (!response.f()) throw Exception("Server returned ${response.e}")
    // A null body throws, so callers always get a string or an exception.
    return response.h?.string()
        ?: throw Exception("Empty response from server")
}
