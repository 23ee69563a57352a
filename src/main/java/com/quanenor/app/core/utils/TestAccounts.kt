/*
 * Defines a fixed, read-only list of sample sources, grouped as Xtream, M3U and direct-stream
 * entries. Entries of type XTREAM carry a server base URL plus a separate username and password.
 * Entries of type M3U carry the credentials inside the playlist URL's query string and leave those
 * fields empty. The last two entries point straight at a single media file and an HLS playlist,
 * are typed M3U, and have no EPG URL.
 */
package com.quanenor.app.core.utils

/**
 * Test accounts and streams for development and testing.
 */
object TestAccounts {

    /**
     * type is a plain string rather than an enum, so nothing here stops values other than "M3U" or
     * "XTREAM". username, password and epgUrl default to empty so that entries can leave them out.
     */
    data class TestAccount(
        val name: String,
        val type: String,       // "M3U" or "XTREAM"
        val url: String,
        val username: String = "",
        val password: String = "",
        val epgUrl: String = ""
    )

    /**
     * All available test accounts.
     */
    val accounts: List<TestAccount> = listOf(

        // ==========================================
        // XTREAM CODES
        // ==========================================

        TestAccount(
            name = "Demo Xtream",
            type = "XTREAM",
            url = "http://line.demo-iptv.example:80",
            username = "USERNAME",
            password = "PASSWORD",
            epgUrl = "http://line.demo-iptv.example/xmltv.php?username=USERNAME&password=PASSWORD"
        ),

        // ==========================================
        // M3U
        // ==========================================

        TestAccount(
            name = "Demo M3U",
            type = "M3U",
            url = "http://line.demo-iptv.example/get.php?username=USERNAME&password=PASSWORD&type=m3u_plus",
            epgUrl = "http://line.demo-iptv.example/xmltv.php?username=USERNAME&password=PASSWORD"
        ),

        // ==========================================
        // Second server (M3U and Xtream)
        // ==========================================

        TestAccount(
            name = "Sample IPTV (M3U+)",
            type = "M3U",
            url = "http://portal.sample-iptv.example:80/get.php?username=USERNAME&password=PASSWORD&output=ts&type=m3u_plus",
            epgUrl = "http://portal.sample-iptv.example:80/xmltv.php?username=USERNAME&password=PASSWORD"
        ),

        TestAccount(
            name = "Sample IPTV (Xtream)",
            type = "XTREAM",
            url = "http://portal.sample-iptv.example:80",
            username = "USERNAME",
            password = "PASSWORD",
            epgUrl = "http://portal.sample-iptv.example:80/xmltv.php?username=USERNAME&password=PASSWORD"
        ),

        // ==========================================
        // OPEN TEST STREAMS
        // ==========================================

        TestAccount(
            name = "Big Buck Bunny (Test MP4)",
            type = "M3U",
            url = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4"
        ),

        TestAccount(
            name = "HLS Test Stream",
            type = "M3U",
            url = "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8"
        )
    )
}
