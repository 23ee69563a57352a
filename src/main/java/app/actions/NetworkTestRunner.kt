/*
 * Runs a fixed sequence of network diagnostics and writes each result, with a color, into the
 * views passed to the constructor, advancing the progress bar between steps. Connectivity comes
 * first, from ConnectivityManager; if the active network lacks internet capability, every later
 * field gets a placeholder and the run ends early. Otherwise each blocking probe runs inside
 * withContext(Dispatchers.IO), and its result is rendered back on the calling context, so runTests
 * must be called from a coroutine whose dispatcher may touch views. Several probe targets can be
 * overridden through JVM system properties.
 */
package app.actions

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.quanenor.app.R
import com.quanenor.app.presentation.settings.NetworkTestDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * NetworkTestRunner — Ejecuta el diagnóstico completo de red:
 * Conexión, tipo, ping, Google, HTTP, Xtream, velocidad download/upload.
 */
class NetworkTestRunner(
    private val progressBar: ProgressBar,
    private val fragment: NetworkTestDialogFragment,
    private val connectionStatus: TextView,
    private val connectionType: TextView,
    private val pingText: TextView,
    private val googleText: TextView,
    private val httpText: TextView,
    private val xtreamText: TextView,
    private val pingAverageText: TextView,
    private val downloadText: TextView,
    private val uploadText: TextView,
    private val retryButton: Button,
    private val speedUnitText: TextView
) {
    
    /**
     * Steps run strictly one after another, each waiting for the previous IO block, so in the
     * worst case the total time is roughly the sum of every timeout below. The retry button is
     * re-enabled on both exit paths, but this method never disables it.
     */
    suspend fun runTests() {
        progressBar.progress = 5
        
        // 1. Estado de conexión
        val cm = fragment.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork is null when there is no default network; capabilities is then null, and
        // the `== true` comparison turns the null result into false.
        val activeNetwork = cm.activeNetwork
        val capabilities = activeNetwork?.let { cm.getNetworkCapabilities(it) }
        // NET_CAPABILITY_INTERNET only says the network claims internet access, not that access
        // was validated, so a network behind a captive portal still passes this check.
        val hasInternet = capabilities?.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        
        if (hasInternet) {
            connectionStatus.text = "OK"
            connectionStatus.setTextColor(0xFF4CAF50.toInt())
        } else {
            connectionStatus.text = fragment.getString(R.string.common_disconnected)
            connectionStatus.setTextColor(0xFFFF5252.toInt())
        }
        
        progressBar.progress = 10
        
        // 2. Tipo de conexión
        val typeText = when {
            // The first matching branch wins, so a network reporting several transports is labeled
            // Ethernet before Wi-Fi before Cellular.
            capabilities == null -> fragment.getString(R.string.status_disconnected)
            capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
            capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
            else -> fragment.getString(R.string.status_other_offline) // other
        }
        connectionType.text = typeText
        connectionType.setTextColor(if (hasInternet) 0xFF4CAF50.toInt() else 0xFFFF5252.toInt())
        
        // Every later field is overwritten here so that no value from an earlier run survives.
        // Progress and the retry button end in the same state as on the normal path.
        if (!hasInternet) {
            listOf(pingText, googleText, httpText, xtreamText).forEach {
                it.text = "N/A"
                it.setTextColor(0xFFFF5252.toInt())
            }
            pingAverageText.text = "--"
            pingAverageText.setTextColor(0xFFFF5252.toInt())
            downloadText.text = "--"
            downloadText.setTextColor(0xFFFF5252.toInt())
            speedUnitText.text = "Mbps"
            uploadText.text = "--"
            uploadText.setTextColor(0xFFFF5252.toInt())
            progressBar.progress = 100
            retryButton.isEnabled = true
            return
        }
        
        progressBar.progress = 20
        
        // 3. Ping a DNS
        val pingTimes = withContext(Dispatchers.IO) {
            val times = mutableListOf<Long>()
            // The property is split on commas without trimming, so spaces around entries stay part
            // of the host names.
            val hosts = System.getProperty("network.test.ping.hosts")?.split(",") ?: listOf("1.1.1.1", "8.8.8.8", "google.com")
            
            for (host in hosts) {
                var unreachable = false
                // Gives up to three timed samples per host, at most nine with the three default
                // hosts. An exception does not set unreachable, so a host whose lookup throws is
                // tried all three times.
                repeat(3) {
                    if (unreachable) return@repeat
                    try {
                        val start = System.nanoTime()
                        val address = java.net.InetAddress.getByName(host)
                        // A failed probe is not timed, and its host is not probed again, so an
                        // unreachable host costs one 3000 ms timeout and adds nothing to the list.
                        unreachable = !address.isReachable(3000)
                        if (unreachable) return@repeat
                        // The time covers the DNS lookup plus isReachable. Integer division drops
                        // the sub-millisecond part, and a result under 1 ms becomes 0 and is
                        // discarded.
                        val time = (System.nanoTime() - start) / 1_000_000  // ns -> ms
                        if (time > 0) times.add(time)  // descartar 0
                    } catch (_: Exception) {
                    }
                }
            }
            
            // Plan B: con menos de 3 mediciones, usar HTTP HEAD como fallback
            if (times.size < 3) {
                // Runs only when fewer than three ping samples were collected. HEAD timings go
                // into the same list, so the average can mix probe times with full HTTPS request
                // times; two 20 ms pings plus six 150 ms HEADs average 117 ms.
                val httpHosts = System.getProperty("network.test.http.urls")?.split(",") ?: listOf("https://www.google.com", "https://www.cloudflare.com", "https://1.1.1.1")
                for (url in httpHosts) {
                    repeat(2) {
                        try {
                            val conn = java.net.URL(url).openConnection() as java.net.HttpURLConnection
                            conn.requestMethod = "HEAD"
                            conn.connectTimeout = 3000
                            conn.readTimeout = 3000
                            val start = System.nanoTime()
                            // Reading responseCode performs the connect, TLS handshake and
                            // request. Any status, including 4xx or 5xx, yields a sample; only
                            // exceptions are dropped.
                            conn.responseCode  // forzar conexión
                            val time = (System.nanoTime() - start) / 1_000_000
                            conn.disconnect()
                            if (time > 0) times.add(time)
                        } catch (_: Exception) {
                        }
                    }
                }
            }
            times
        }
        
        if (pingTimes.isNotEmpty()) {
            // average() returns a Double, and toLong truncates it: samples 20, 25 and 31 give
            // 25.33, which shows as 25 in the under-50 color; 50 to 99 gets the middle color and
            // 100 or more the last.
            val avg = pingTimes.average().toLong()
            pingAverageText.text = avg.toString()
            pingAverageText.setTextColor(
                when {
                    avg < 50 -> 0xFF4CAF50.toInt()
                    avg < 100 -> 0xFFFF9800.toInt()
                    else -> 0xFFFF5252.toInt()
                }
            )
        } else {
            pingAverageText.text = "?"
            pingAverageText.setTextColor(0xFFFF5252.toInt())
        }
        
        progressBar.progress = 35
        
        // Calcular jitter (variación entre pings)
        if (pingTimes.size >= 2) {
            val avg = pingTimes.average()
            // Jitter is the population standard deviation of the samples: for 20, 30 and 40 the
            // mean is 30, the squared deviations are 100, 0 and 100, their mean is 66.7, and its
            // square root truncates to 8 ms. pingText displays this jitter, not a ping time.
            val jitter = pingTimes.map { (it - avg) * (it - avg) }.average().let { Math.sqrt(it).toLong() }
            when {
                jitter < 20 -> {
                    pingText.text = "${jitter}ms"
                    pingText.setTextColor(0xFF4CAF50.toInt())
                }
                jitter < 50 -> {
                    pingText.text = "${jitter}ms"
                    pingText.setTextColor(0xFFFF9800.toInt())
                }
                else -> {
                    pingText.text = "${jitter}ms"
                    pingText.setTextColor(0xFFFF5252.toInt())
                }
            }
        } else {
            // With zero or one sample there is no spread to measure.
            pingText.text = "N/A"
            pingText.setTextColor(0xFFFF5252.toInt())
        }
        
        progressBar.progress = 45
        
        // 4. Test Google
        val googleTime = withContext(Dispatchers.IO) {
            try {
                // Times only a name resolution, on the wall clock. A cached answer can take 0 ms,
                // which still counts as OK, because only the -1 from the catch marks a failure.
                val start = System.currentTimeMillis()
                java.net.InetAddress.getByName(System.getProperty("network.test.dns.host", "google.com"))
                System.currentTimeMillis() - start
            } catch (_: Exception) {
                -1L
            }
        }
        
        if (googleTime >= 0) {
            when {
                googleTime < 100 -> {
                    googleText.text = "OK (${googleTime}ms)"
                    googleText.setTextColor(0xFF4CAF50.toInt())
                }
                googleTime < 500 -> {
                    googleText.text = "${googleTime}ms"
                    googleText.setTextColor(0xFFFF9800.toInt())
                }
                else -> {
                    googleText.text = "${googleTime}ms"
                    googleText.setTextColor(0xFFFF5252.toInt())
                }
            }
        } else {
            googleText.text = "Failed"
            googleText.setTextColor(0xFFFF5252.toInt())
        }
        
        progressBar.progress = 55
        
        // 5. Test HTTP: (código de respuesta, latencia en ms)
        val health: Pair<Int, Long> = withContext(Dispatchers.IO) {
            // The IO coroutine scope is passed in. A status from 200 to 299 shows OK with the
            // latency, any other positive code shows the status, and zero or a negative value
            // shows the error string.
            HealthCheckAction().invoke(this)
        }
        
        when {
            health.first in 200..299 -> {
                httpText.text = "OK (${health.second}ms)"
                httpText.setTextColor(0xFF4CAF50.toInt())
            }
            health.first > 0 -> {
                httpText.text = "HTTP ${health.first}"
                httpText.setTextColor(0xFFFF9800.toInt())
            }
            else -> {
                httpText.text = fragment.getString(R.string.common_error)
                httpText.setTextColor(0xFFFF5252.toInt())
            }
        }
        
        progressBar.progress = 70
        
        // 6. Test URL Xtream personalizada
        val prefs = fragment.requireContext().getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        val xtreamUrl = prefs.getString("xtream_url", "") ?: ""
        
        if (xtreamUrl.isNotEmpty()) {
            val xtreamHealth = withContext(Dispatchers.IO) {
                try {
                    val start = System.currentTimeMillis()
                    // The timer covers connection setup and the response headers; the body is
                    // never read. A malformed URL, a timeout or an IO error all fall into the
                    // catch and show as an error.
                    val conn = java.net.URL(xtreamUrl).openConnection() as java.net.HttpURLConnection
                    conn.connectTimeout = 8000
                    conn.readTimeout = 8000
                    conn.requestMethod = "GET"
                    val code = conn.responseCode
                    val time = System.currentTimeMillis() - start
                    conn.disconnect()
                    Pair(code, time)
                } catch (_: Exception) {
                    Pair(-1, 0L)
                }
            }
            
            when {
                xtreamHealth.first in 200..299 -> {
                    xtreamText.text = "OK (${xtreamHealth.second}ms)"
                    xtreamText.setTextColor(0xFF4CAF50.toInt())
                }
                xtreamHealth.first > 0 -> {
                    xtreamText.text = "HTTP ${xtreamHealth.first}"
                    xtreamText.setTextColor(0xFFFF9800.toInt())
                }
                else -> {
                    xtreamText.text = fragment.getString(R.string.common_error)
                    xtreamText.setTextColor(0xFFFF5252.toInt())
                }
            }
        } else {
            xtreamText.text = fragment.getString(R.string.status_not_configured)
            xtreamText.setTextColor(0xFFFF9800.toInt())
        }
        
        progressBar.progress = 75
        
        // 7. Speed test download (Cloudflare)
        downloadText.text = "..."
        downloadText.setTextColor(0xFFFFFFFF.toInt())
        val downloadSpeed = withContext(Dispatchers.IO) {
            // Kept outside the try so that a failure also disconnects, releasing stream and socket.
            var conn: java.net.HttpURLConnection? = null
            try {
                // Descargar 5MB desde Cloudflare
                conn = java.net.URL(System.getProperty("network.test.download.url", "https://speed.cloudflare.com/__down?bytes=5000000"))
                    .openConnection() as java.net.HttpURLConnection
                conn.connectTimeout = 10000
                conn.readTimeout = 15000
                val start = System.currentTimeMillis()
                var totalBytes = 0L
                val buffer = ByteArray(8192)
                val inputStream = conn.inputStream
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    totalBytes += bytesRead
                }
                val time = System.currentTimeMillis() - start
                conn.disconnect()
                // Bits times 1000 divided by milliseconds times one million gives Mbps: 5,000,000
                // bytes in 4000 ms is 4e10 / 4e9 = 10.0 Mbps.
                if (time > 0) (totalBytes * 8 * 1000 / (time * 1_000_000.0)) else 0.0  // Mbps
            } catch (_: Exception) {
                conn?.disconnect()
                -1.0
            }
        }
        
        // Both 0 (elapsed time of 0 ms) and -1 (failure) show "?". In that case speedUnitText
        // goes back to plain "Mbps", so no quality label of an earlier run stays.
        if (downloadSpeed > 0) {
            downloadText.text = "%.1f".format(downloadSpeed)
            val qualityLabel = when {
                // Thresholds are checked from the highest down, so 10.0 Mbps gets the HD label.
                // The label goes into speedUnitText, so the unit view also carries the quality
                // tag.
                downloadSpeed >= 25 -> { downloadText.setTextColor(0xFF4CAF50.toInt()); "Mbps  (4K)" }
                downloadSpeed >= 10 -> { downloadText.setTextColor(0xFF4CAF50.toInt()); "Mbps  (HD)" }
                downloadSpeed >= 5 -> { downloadText.setTextColor(0xFFFF9800.toInt()); "Mbps  (SD)" }
                else -> { downloadText.setTextColor(0xFFFF5252.toInt()); "Mbps" }
            }
            speedUnitText.text = qualityLabel
        } else {
            downloadText.text = "?"
            downloadText.setTextColor(0xFFFF5252.toInt())
            speedUnitText.text = "Mbps"
        }
        
        progressBar.progress = 90
        
        // 8. Speed test upload (Cloudflare — enviamos 1MB)
        uploadText.text = "..."
        uploadText.setTextColor(0xFFFFFFFF.toInt())
        val uploadSpeed = withContext(Dispatchers.IO) {
            // Kept outside the try so that a failure also disconnects, releasing stream and socket.
            var conn: java.net.HttpURLConnection? = null
            try {
                conn = java.net.URL(System.getProperty("network.test.upload.url", "https://speed.cloudflare.com/__up"))
                    .openConnection() as java.net.HttpURLConnection
                conn.connectTimeout = 10000
                conn.readTimeout = 15000
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/octet-stream")
                // 1MB de datos
                val dataSize = 1_000_000
                // Fixed-length mode streams the body with a Content-Length header instead of
                // buffering it. The total written must equal dataSize exactly; the loop writes 122
                // full 8192-byte chunks (999,424 bytes) and then 576 bytes.
                conn.setFixedLengthStreamingMode(dataSize)
                val start = System.currentTimeMillis()
                val outputStream = conn.outputStream
                val buffer = ByteArray(8192)
                var written = 0
                while (written < dataSize) {
                    val toWrite = minOf(8192, dataSize - written)
                    outputStream.write(buffer, 0, toWrite)
                    written += toWrite
                }
                outputStream.flush()
                outputStream.close()
                // Reading responseCode waits for the server's answer, so the timing includes
                // server processing. The status itself is not checked.
                conn.responseCode
                val time = System.currentTimeMillis() - start
                conn.disconnect()
                // For example, 1,000,000 bytes in 800 ms gives 8e9 / 8e8 = 10.0 Mbps, which meets
                // the highest threshold below.
                if (time > 0) (dataSize.toLong() * 8 * 1000 / (time * 1_000_000.0)) else 0.0  // Mbps
            } catch (_: Exception) {
                conn?.disconnect()
                -1.0
            }
        }
        
        // Progress reaches 100 before the upload result is shown. Upload uses lower thresholds
        // than download: 10 and 3 Mbps.
        progressBar.progress = 100
        if (uploadSpeed > 0) {
            uploadText.text = "%.1f".format(uploadSpeed)
            when {
                uploadSpeed >= 10 -> uploadText.setTextColor(0xFF4CAF50.toInt())
                uploadSpeed >= 3 -> uploadText.setTextColor(0xFFFF9800.toInt())
                else -> uploadText.setTextColor(0xFFFF5252.toInt())
            }
        } else {
            uploadText.text = "?"
            uploadText.setTextColor(0xFFFF5252.toInt())
        }
        
        // This is the only re-enable on the normal path, so the button stays as the caller left it
        // until every step has finished.
        retryButton.isEnabled = true
    }
}
