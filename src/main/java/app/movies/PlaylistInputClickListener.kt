/*
 * Serves as a single click listener for three forms, with kind choosing how the untyped fields are
 * cast. Kind 0 toggles a movie favorite from the detail screen, kind 1 checks the Xtream login
 * fields and starts that import, and any other kind checks an M3U URL and starts that import. Each
 * field must hold the type its branch casts it to, or the click throws.
 */
package app.movies

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.playlist.ImportM3uJob
import app.playlist.importXtreamPlaylist
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import com.quanenor.app.R
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.presentation.movies.MovieDetailFragment
import com.quanenor.app.presentation.profile.AddProfileActivity
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlin.jvm.internal.Ref

// kind: 0 toggles a movie favorite, 1 adds an Xtream profile, 2 adds an M3U profile
class PlaylistInputClickListener(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val fifth: KeyEvent.Callback?, val kind: Int) : View.OnClickListener {
    /**
     * Places the activity in third, the progress bar in fourth and the status view in fifth, and
     * fixes kind to 2, matching the casts in the M3U branch.
     */
    constructor(nameInput: EditText, urlInput: EditText, statusView: TextView, activity: ProfileActivity, progressBar: ProgressBar) : this(nameInput, urlInput, activity, progressBar, statusView, 2)
    override fun onClick(view: View) {
        when (this.kind) {
            0 -> {
                val movieId = this.first as String
                val fragment = this.second as MovieDetailFragment
                // With an empty id there is no row to look up, so it shows an error instead of
                // starting the database task.
                if (movieId.length == 0) {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.detail_toast_error), Toast.LENGTH_SHORT).show()
                    return
                }
                // Runs on IO in the view's lifecycle scope, so the task is cancelled if the view
                // is destroyed; fifth is the button, third the DAO and fourth the shared flag.
                fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO, block = ToggleMovieFavoriteTask(this.fifth as TextView, this.third as ChannelDao, fragment, movieId, this.fourth as Ref.BooleanRef))
            }
            1 -> {
                val name = (this.first as EditText).text.toString().trim()
                // A name that is blank after trimming falls back to a default label.
                val playlistName = if (name.length == 0) "Xtream Playlist" else name
                val url = (this.second as EditText).text.toString().trim()
                val username = (this.third as EditText).text.toString().trim()
                val password = (this.fourth as EditText).text.toString().trim()
                val activity = this.fifth as AddProfileActivity
                // All three credentials must be non-blank; otherwise only the status text changes
                // and no import is launched.
                if (url.length == 0 || username.length == 0 || password.length == 0) {
                    activity.statusText.setText(activity.getString(R.string.xtream_fields_required))
                } else {
                    activity.lifecycleScope.launch { activity.importXtreamPlaylist(url, username, password, playlistName) }
                }
            }
            else -> {
                val name = (this.first as EditText).text.toString().trim()
                val playlistName = if (name.length == 0) "M3U Playlist" else name
                val url = (this.second as EditText).text.toString().trim()
                val statusView = this.fifth as TextView
                // Also makes the status view visible, so the message shows even if the view was
                // hidden.
                if (url.length == 0) {
                    statusView.setText("Please enter M3U URL")
                    statusView.setVisibility(View.VISIBLE)
                } else {
                    val progressBar = this.fourth as ProgressBar
                    val activity = this.third as ProfileActivity
                    activity.lifecycleScope.launch { ImportM3uJob(progressBar, statusView, url, activity, playlistName).execute() }
                }
            }
        }
    }
}
