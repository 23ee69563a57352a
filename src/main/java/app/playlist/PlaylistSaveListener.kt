/*
 * Validates the edit dialog's inputs on click and, if they pass, launches the save in the
 * activity's lifecycle scope.
 */
package app.playlist

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlinx.coroutines.launch

class PlaylistSaveListener(
    private val nameInput: EditText,
    private val urlInput: EditText,
    private val errorTv: TextView,
    private val usernameInput: EditText,
    private val passwordInput: EditText,
    private val playlist: PlaylistEntity,
    private val activity: ProfileActivity,
    private val savingProgress: ProgressBar,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A blank name keeps the playlist's current name; for example, "  " trims to empty and
        // falls back.
        val name = nameInput.text.toString().trim().ifEmpty { playlist.name }
        val url = urlInput.text.toString().trim()
        if (url.isEmpty()) {
            errorTv.text = "URL cannot be empty"
            errorTv.visibility = View.VISIBLE
            return
        }
        val user = usernameInput.text.toString().trim()
        val pass = passwordInput.text.toString().trim()
        // Credentials are required only for XTREAM; other types pass the trimmed, possibly empty
        // strings on.
        if (playlist.type == "XTREAM" && (user.isEmpty() || pass.isEmpty())) {
            errorTv.text = "Username and password required"
            errorTv.visibility = View.VISIBLE
            return
        }
        // onClick returns at once, and the error text and progress views are handed to
        // SavePlaylistCoroutine along with the validated values.
        activity.lifecycleScope.launch {
            SavePlaylistCoroutine(savingProgress, errorTv, activity, playlist, name, url, user, pass).save()
        }
    }
}
