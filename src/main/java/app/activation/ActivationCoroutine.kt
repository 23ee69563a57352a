/*
 * Runs one licence activation as a suspend block that takes a CoroutineScope, which it never uses.
 * invoke suspends in LicenseManager.activate with the screen and the code, then changes views, so
 * it has to run on the main thread. On success the result is set before finish(), so the calling
 * screen receives RESULT_OK.
 */
package app.activation

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.quanenor.app.R
import com.quanenor.app.core.license.LicenseManager
import com.quanenor.app.presentation.activation.ActivationActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Sends the typed code to the licence server: success closes the screen with RESULT_OK, a refusal
 * shows the server's error and enables the button again.
 */
class ActivationCoroutine(
    private val activity: ActivationActivity,
    private val code: String,
    private val tvError: TextView,
    private val btnSubmit: Button
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = LicenseManager.activate(activity, code)
        if (result.success) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } else {
            tvError.text = result.error
            tvError.setTextColor(0xFFCC4444.toInt())
            tvError.visibility = View.VISIBLE
            // Enabling the button and restoring its label from the activation_button string lets
            // the user submit a corrected code.
            btnSubmit.isEnabled = true
            btnSubmit.text = activity.getString(R.string.activation_button)
        }
    }
}
