package app.actions

import com.quanenor.app.data.remote.xtream.XtreamRepository

/**
 * Loads the Xtream account expiry for the given credentials.
 */
class AccountExpiryLoader(
    private val url: String,
    private val user: String,
    private val pass: String,
) {
    /**
     * A new repository is built per call. A null result is passed through, and AppInfoLoader shows
     * it as "N/A".
     */
    suspend fun load(): String? =
        XtreamRepository(url).getAccountExpiry(user, pass)
}
