package app.actions

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope

/** Interroge le point de santé : (code HTTP, latence en ms), ou (-1, 0) en cas d'échec. */
class HealthCheckAction : suspend (CoroutineScope) -> Pair<Int, Long> {
    override suspend operator fun invoke(scope: CoroutineScope): Pair<Int, Long> {
        return try {
            val start = System.currentTimeMillis()
            val conn = (URL(System.getProperty("network.test.health.url", "https://status.example/api/health")).openConnection() as HttpURLConnection).apply {
                connectTimeout = 8000; readTimeout = 8000; requestMethod = "GET"
            }
            // getResponseCode returns 4xx and 5xx codes without throwing, so only transport
            // failures give -1; the connection is released on those too.
            val code = try { conn.getResponseCode() } catch (e: Exception) { conn.disconnect(); throw e }
            // Latency covers the connect and the response headers, each capped at 8000 ms.
            val latency = System.currentTimeMillis() - start
            conn.disconnect()
            Pair(code, latency)
        } catch (e: Exception) {
            Pair(-1, 0L)
        }
    }
}
