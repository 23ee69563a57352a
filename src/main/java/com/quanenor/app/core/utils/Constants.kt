/*
 * Shared string keys and fixed numbers used across the app: preference names, intent extra names,
 * an overlay timeout, buffer durations and request identity strings for Stalker portals.
 */
package com.quanenor.app.core.utils

object Constants {
    // SharedPreferences
    const val PREFS_NAME = "shine_player_prefs"
    /**
     * If any of these keys is renamed, values saved under the old key are no longer read back.
     */
    const val KEY_M3U_URL = "m3u_url"
    const val KEY_XTREAM_URL = "xtream_url"
    const val KEY_XTREAM_USER = "xtream_user"
    const val KEY_XTREAM_PASS = "xtream_pass"
    const val KEY_STALKER_MAC = "stalker_mac"
    const val KEY_STALKER_URL = "stalker_url"
    const val KEY_EPG_URL = "epg_url"

    // Extras
    const val EXTRA_STREAM_URL = "stream_url"
    const val EXTRA_STREAM_TITLE = "stream_title"

    // Overlay
    const val OVERLAY_DISPLAY_MS = 3000L

    // Buffer config
    const val BUFFER_MIN_MS = 5000
    const val BUFFER_MAX_MS = 30000
    const val BUFFER_PLAYBACK_MS = 2000
    const val BUFFER_REBUFFER_MS = 4000

    // Stalker
    const val STALKER_USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C)"
    const val STALKER_STB_MODEL = "Model: MAG254; Link: WiFi"
}
