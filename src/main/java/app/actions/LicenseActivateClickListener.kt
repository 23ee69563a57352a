/*
 * Handles the activate button of the license dialog. A blank code shows a red error and stops;
 * otherwise the button is disabled and relabelled while LicenseManager.activate runs in the
 * dialog's view lifecycle scope. On success the plan is shown in green and in a toast, the five
 * info views are passed to populateLicenseInfo and the input is cleared; on failure the returned
 * error is shown in red.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.quanenor.app.R
import com.quanenor.app.core.license.LicenseManager
import com.quanenor.app.presentation.settings.LicenseInfoDialogFragment
import kotlinx.coroutines.launch

/** Active la licence avec le code saisi puis met à jour l'affichage. */
class LicenseActivateClickListener(
    val input: EditText,
    val statusView: TextView,
    val button: Button,
    val fragment: LicenseInfoDialogFragment,
    val context: Context,
    val planView: TextView,
    val expiryView: TextView,
    val statusExtraView: TextView,
    val tierView: TextView,
    val versionView: TextView
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Trimming makes a code of only spaces count as empty.
        val code = input.text.toString().trim()
        if (code.isEmpty()) {
            statusView.setText("Entrez un code");
            statusView.setTextColor(0xFFCC4444.toInt())
            statusView.setVisibility(View.VISIBLE);
            return
        }

        // Disabling the button stops a second tap from starting another activation while one is
        // pending.
        button.setEnabled(false)
        button.setText(fragment.getString(R.string.loading))
        statusView.setVisibility(View.GONE)

        fragment.getViewLifecycleOwner().lifecycleScope.launch {
            val result = LicenseManager.activate(context, code)
            if (result.success) {
                statusView.setText(fragment.getString(R.string.license_activated_detail, result.plan))
                statusView.setTextColor(0xFF4CAF50.toInt()); statusView.setVisibility(View.VISIBLE)
                Toast.makeText(context, fragment.getString(R.string.license_activated_detail, result.plan), Toast.LENGTH_LONG).show()
                fragment.populateLicenseInfo(context, planView, expiryView, statusExtraView, tierView, versionView)
                input.setText("")
            } else {
                statusView.setText(result.error)
                statusView.setTextColor(0xFFCC4444.toInt()); statusView.setVisibility(View.VISIBLE)
            }
            // Restored after either branch so the user can retry after a failure.
            button.setEnabled(true)
            button.setText(fragment.getString(R.string.dlg_activate))
        }
    }
}
