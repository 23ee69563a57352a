/*
 * Handles a click for a single playlist, with mode choosing between editing and deleting it. The
 * edit path fills a dialog from the playlist and hides the credential fields unless the type is
 * XTREAM. It then hands validation and saving to PlaylistSaveListener on the save button. The
 * delete path runs the activity's suspend delete in its lifecycle scope, so the delete is
 * cancelled if the activity is destroyed first.
 */
package app.playlist

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.quanenor.app.R
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlinx.coroutines.launch

class PlaylistActionListener(
    private val activity: ProfileActivity,
    private val playlist: PlaylistEntity,
    private val mode: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Mode 0 edits the playlist; any other mode deletes it
        when (mode) {
            0 -> openEditDialog()
            else -> deletePlaylist()
        }
    }

    private fun openEditDialog() {
        val v = activity.openDialog(R.layout.dialog_edit_playlist)
        val editTitle: TextView = v.findViewById(R.id.editTitle)
        val editName: EditText = v.findViewById(R.id.editName)
        val editUrl: EditText = v.findViewById(R.id.editUrl)
        val editUsername: EditText = v.findViewById(R.id.editUsername)
        val editPassword: EditText = v.findViewById(R.id.editPassword)
        val editUsernameLabel: TextView = v.findViewById(R.id.editUsernameLabel)
        val editPasswordLabel: TextView = v.findViewById(R.id.editPasswordLabel)
        val errorTv: TextView = v.findViewById(R.id.errorText)
        val savingProgress: ProgressBar = v.findViewById(R.id.savingProgress)
        val btnSave: Button = v.findViewById(R.id.btnSave)
        val btnCancel: Button = v.findViewById(R.id.btnCancel)

        editTitle.text = "Edit ${playlist.type} Playlist"
        editName.setText(playlist.name)
        editUrl.setText(playlist.url)

        // The type must match XTREAM exactly, so any other type, M3U or otherwise, gets the
        // credential rows hidden rather than filled.
        if (playlist.type == "XTREAM") {
            editUsername.setText(playlist.username)
            editPassword.setText(playlist.password)
        } else {
            editUsernameLabel.visibility = View.GONE
            editUsername.visibility = View.GONE
            editPasswordLabel.visibility = View.GONE
            editPassword.visibility = View.GONE
        }

        // The focus request is posted so it runs on a later pass of the main loop, once the dialog
        // view is in place.
        editName.post { editName.requestFocus() }
        // These two links make directional focus move straight between Cancel and the name field
        // in both directions.
        btnCancel.nextFocusDownId = R.id.editName
        editName.nextFocusUpId = R.id.btnCancel

        // The save listener receives the input views rather than their text, so it reads whatever
        // the user has typed at the moment Save is clicked.
        btnSave.setOnClickListener(
            PlaylistSaveListener(
                editName,
                editUrl,
                errorTv,
                editUsername,
                editPassword,
                playlist,
                activity,
                savingProgress,
            ),
        )

        btnCancel.setOnClickListener(ProfileActionClickListener(activity, 2))
    }

    private fun deletePlaylist() {
        activity.lifecycleScope.launch {
            activity.deletePlaylist(playlist)
        }
    }
}
