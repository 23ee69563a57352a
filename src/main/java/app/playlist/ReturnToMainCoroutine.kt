/*
 * Opens the main activity as the start of a fresh task and closes the profile screen.
 */
package app.playlist

import android.content.Intent
import com.quanenor.app.MainActivity
import com.quanenor.app.presentation.profile.ProfileActivity

class ReturnToMainCoroutine(
    private val activity: ProfileActivity
) {
    suspend fun returnToMain() {
        val intent = Intent(activity, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK removes every activity already in the task, so
            // pressing back cannot lead back to this profile screen.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        activity.startActivity(intent)
        activity.finish()
    }
}
