/*
 * Decides at startup whether the user may continue. runStartupFlow verifies the licence and, if
 * the app is not activated, calls runActivationFlow. That function tries an automatic trial and
 * opens the start tab if it succeeds; otherwise it opens the activation screen with trial_expired
 * set.
 */
package startup

import android.content.Intent
import com.quanenor.app.MainActivity
import com.quanenor.app.core.license.LicenseManager
import com.quanenor.app.presentation.activation.ActivationActivity

/**
 * Asks the licence server for a free trial; if it is refused, opens the activation screen for
 * request 1001, which MainActivity.onActivityResult answers.
 */
suspend fun runActivationFlow(activity: MainActivity) {
    val trial = LicenseManager.autoTrial(activity)
    if (trial.success) {
        activity.showTab(MainActivity.START_TAB)
    } else {
        val intent = Intent(activity, ActivationActivity::class.java).putExtra("trial_expired", true)
        // Request code 1001 is the value that the result handler must match.
        activity.startActivityForResult(intent, 1001)
    }
}

/**
 * Weekly licence re-check; a licence the server cleared sends the user back through activation.
 */
suspend fun runStartupFlow(activity: MainActivity) {
    // isActivated is read only after verifyInBackground has returned.
    LicenseManager.verifyInBackground(activity)
    if (!LicenseManager.isActivated(activity)) {
        runActivationFlow(activity)
    }
}
