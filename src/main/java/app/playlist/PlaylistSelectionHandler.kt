/*
 * Acts as a function object called with a chosen playlist, with mode deciding between activating
 * it and opening its options dialog. Activation writes the playlist's id, name and type-specific
 * connection values to shared preferences, then clears favorites on the IO dispatcher. The options
 * dialog wires Edit and Delete to PlaylistActionListener with modes 0 and 1, which select editing
 * and deleting there.
 */
package app.playlist

import android.content.Context
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import com.quanenor.app.R
import com.quanenor.app.data.local.database.PlaylistEntity
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaylistSelectionHandler(
    private val activity: ProfileActivity,
    private val mode: Int,
) : (PlaylistEntity) -> Unit {
    override fun invoke(playlist: PlaylistEntity) {
        // Mode 0 makes the playlist the active one; any other mode opens its options dialog
        when (mode) {
            0 -> {
                val prefs = activity.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
                // All puts are applied together when the block ends; the KTX helper uses apply by
                // default, so the write to disk is asynchronous.
                prefs.edit {
                    putLong("active_playlist_id", playlist.id)
                    putString("active_playlist_name", playlist.name)
                    // Only keys for the matching type are written. Keys from a previously active
                    // playlist of another type stay in place, and an unknown type writes none of
                    // them.
                    when (playlist.type) {
                        "XTREAM" -> {
                            putString("xtream_url", playlist.url)
                            putString("xtream_user", playlist.username)
                            putString("xtream_pass", playlist.password)
                        }
                        "M3U" -> putString("m3u_url", playlist.url)
                        "STALKER" -> {
                            putString("stalker_url", playlist.url)
                            putString("stalker_mac", playlist.macAddress)
                        }
                    }
                    // This flag is set on every activation, whatever the type.
                    putBoolean("auto_refresh_on_start", true)
                }
                // Runs on the IO dispatcher in the activity's lifecycle scope, so the selection
                // callback returns without waiting for the clear.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    ClearFavoritesCoroutine(activity, prefs).clear()
                }
            }
            else -> {
                val v = activity.openDialog(R.layout.dialog_playlist_options)
                val optTitle: TextView = v.findViewById(R.id.optTitle)
                val optInfo: TextView = v.findViewById(R.id.optInfo)
                val optLoading: ProgressBar = v.findViewById(R.id.optLoading)
                val optEdit: Button = v.findViewById(R.id.optEdit)
                val optDelete: Button = v.findViewById(R.id.optDelete)
                val optCancel: Button = v.findViewById(R.id.optCancel)

                optTitle.text = playlist.name

                // Uses the same posted focus request and up/down link between Cancel and Edit as
                // the edit dialog.
                optEdit.post { optEdit.requestFocus() }

                optCancel.nextFocusDownId = R.id.optEdit
                optEdit.nextFocusUpId = R.id.optCancel

                optEdit.setOnClickListener(
                    PlaylistActionListener(activity, playlist, 0),
                )
                optDelete.setOnClickListener(
                    PlaylistActionListener(
                        activity,
                        playlist,
                        1,
                    ),
                )
                optCancel.setOnClickListener(ProfileActionClickListener(activity, 5))
            }
        }
    }
}
