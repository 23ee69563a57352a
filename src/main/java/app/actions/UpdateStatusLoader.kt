/*
 * Runs VersionFetcher on the IO dispatcher, then, in the caller's context, hides the progress bar
 * and shows one of two states. The state is chosen by comparing the fetched version code with
 * fallbackCode. fallbackCode serves both as the fetcher's default and as the installed code to
 * compare against.
 */
package app.actions

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.quanenor.app.R
import com.quanenor.app.presentation.settings.UpdateCheckerDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks the remote version and shows whether an update is available.
 */
class UpdateStatusLoader(
    private val progressBar: ProgressBar,
    private val statusIcon: TextView,
    private val versionLabel: TextView,
    private val fragment: UpdateCheckerDialogFragment,
    private val detailText: TextView,
    private val fallbackVersion: String,
    private val fallbackCode: Long,
) {
    suspend fun load() {
        val remote = withContext(Dispatchers.IO) {
            VersionFetcher(fallbackVersion, fallbackCode).fetch()
        }
        // The progress bar is hidden before branching, so it disappears whatever the outcome.
        progressBar.visibility = View.GONE
        // A null result from a failed fetch is shown as up to date, not as an error.
        if (remote == null) {
            statusIcon.text = "✅"
            versionLabel.text = fragment.getString(R.string.update_status_up_to_date)
            versionLabel.setTextColor(0xFF4CAF50.toInt())
            detailText.text = fragment.getString(R.string.update_current_version, fallbackVersion)
        } else if (remote.second > fallbackCode) {
            // Only a strictly greater remote code counts as new. With fallbackCode 12, a remote 13
            // shows this state, while 12 or 11 fall through to up to date. A reply without
            // versionCode yields fallbackCode, so it also reads as up to date.
            statusIcon.text = "🔄"
            versionLabel.text = fragment.getString(R.string.update_status_new_version)
            versionLabel.setTextColor(0xFFFF9800.toInt())
            // The message takes the installed version name first and the remote name second.
            detailText.text = fragment.getString(R.string.update_new_version_available,
                fallbackVersion, remote.first)
        } else {
            statusIcon.text = "✅"
            versionLabel.text = fragment.getString(R.string.update_status_up_to_date)
            versionLabel.setTextColor(0xFF4CAF50.toInt())
            detailText.text = fragment.getString(R.string.update_current_version, fallbackVersion)
        }
    }
}
