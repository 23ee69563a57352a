/*
 * Fills the dialog's two fields one after the other. First the channel count is read from the
 * local database on the IO dispatcher. Then the account expiry is requested with Xtream
 * credentials read from the shared preferences. Each text update runs in the caller's context
 * after its IO block returns, so load has to be called from a coroutine on the main thread.
 */
package app.actions

import android.content.SharedPreferences
import android.widget.TextView
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.settings.AppInfoDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fills the app info dialog with the channel count and the account expiry.
 */
class AppInfoLoader(
    private val fragment: AppInfoDialogFragment,
    private val tvChannels: TextView,
    private val prefs: SharedPreferences,
    private val tvExpiry: TextView,
) {
    suspend fun load() {
        val db = AppDatabase.getInstance(fragment.requireContext())
        val count = withContext(Dispatchers.IO) { ChannelCountLoader(db).load() }
        // Zero channels show "InActive"; any positive count is shown as "Active (N chaînes)".
        tvChannels.text = if (count > 0) "Active ($count chaînes)" else "InActive"

        // A missing key reads as an empty string, so the emptiness check below covers both absent
        // and blank credentials.
        val url  = prefs.getString("xtream_url", "") ?: ""
        val user = prefs.getString("xtream_user", "") ?: ""
        val pass = prefs.getString("xtream_pass", "") ?: ""

        // Only URL and user are checked, so an empty password still triggers the expiry lookup.
        if (url.isNotEmpty() && user.isNotEmpty()) {
            try {
                val expiry = withContext(Dispatchers.IO) {
                    AccountExpiryLoader(url, user, pass).load()
                }
                tvExpiry.text = expiry ?: "N/A"
            } catch (_: Exception) {
                tvExpiry.text = "N/A"
            }
        } else {
            tvExpiry.text = "N/A"
        }
    }
}
