/*
 * Handles one kind of click chosen by the constructor used: switching the channel group shown in a
 * player screen, or checking and submitting a playlist login form on the profile screen. Both
 * public constructors pack their arguments into the same eight untyped slots in different orders,
 * and onClick casts each slot back according to mode. A tab click writes the chosen group name
 * into a shared Ref, so its owner can read the current selection. It then refills the channel
 * container and restyles the tab row. A form click either shows an error or hands the work to
 * importChannels in a coroutine.
 */
package app.player

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.playlist.importChannels
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.player.VLCPlayerActivity
import com.quanenor.app.presentation.profile.ProfileActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

// mode 0/1: select a group tab and show its options; mode 2: submit the Xtream login form
class ActionClickListener private constructor(private val mode: Int, private val ref: Any?, private val key: Any?, private val host: Any?, private val content: Any?, private val label: TextView, private val group: Any?, private val data: Any?) : View.OnClickListener {

    /**
     * Slots used by the form: ref holds the name, key the server, host the username, content the
     * password, label the error text, group the activity and data the progress bar. In onClick the
     * local names do not match their contents (linearLayout holds the activity, for example), so
     * keep this order and the casts in step.
     */
    constructor(nameInput: EditText, serverInput: EditText, usernameInput: EditText, passwordInput: EditText, errorText: TextView, activity: ProfileActivity, progressBar: ProgressBar) : this(2, nameInput, serverInput, usernameInput, passwordInput, errorText, activity, progressBar)
    /**
     * The activity goes to host, the channel container to content, the tab row (layout2) to group,
     * and the map to data. The activity must be a PlayerActivity when mode is 0 and a
     * VLCPlayerActivity when mode is 1, or the cast fails with ClassCastException at click time.
     */
    constructor(ref: Ref.ObjectRef<String>, str: String, activity: FragmentActivity, layout: LinearLayout, map: LinkedHashMap<*, *>, layout2: LinearLayout, textView: TextView, mode: Int) : this(mode, ref, str, activity, layout, textView, layout2, map)

    override fun onClick(view: View) {
        val textView = label
        val emptyList: List<Any?> = kotlin.collections.emptyList()
        val linearLayout = group
        val progressBar = data
        val linearLayout2 = content
        val any = host
        val str = key
        val ref = this.ref
        when (mode) {
            0 -> {
                ref as Ref.ObjectRef<String>
                str as String
                ref.element = str
                progressBar as LinkedHashMap<String, *>
                // A group name missing from the map, or mapped to null, gives an empty list, so
                // fillChannels gets no channels instead of null.
                val list = progressBar[str] as List<*>? ?: emptyList
                (any as PlayerActivity).fillChannels(linearLayout2 as LinearLayout, list as List<ChannelInfo>)
                linearLayout as LinearLayout
                val count = linearLayout.childCount
                // Child 0 of the tab row is skipped. Every other tab is reset to light grey.
                for (index in 1 until count) {
                    val childAt = linearLayout.getChildAt(index)
                    (childAt as? TextView)?.setTextColor(Color.LTGRAY)
                }
                // Runs after the loop has greyed the row, so the clicked label keeps the highlight
                // color and the other tabs from index 1 onward stay grey.
                textView.setTextColor(-48060)
            }
            1 -> {
                ref as Ref.ObjectRef<String>
                str as String
                ref.element = str
                progressBar as LinkedHashMap<String, *>
                // Same steps as mode 0, but it fills through VLCPlayerActivity.
                val list = progressBar[str] as List<*>? ?: emptyList
                (any as VLCPlayerActivity).fillChannels(linearLayout2 as LinearLayout, list as List<ChannelInfo>)
                linearLayout as LinearLayout
                val count = linearLayout.childCount
                for (index in 1 until count) {
                    val childAt = linearLayout.getChildAt(index)
                    (childAt as? TextView)?.setTextColor(Color.LTGRAY)
                }
                textView.setTextColor(-48060)
            }
            else -> {
                val name = (ref as EditText).text.toString().trim()
                // The name is optional; a blank or whitespace-only entry such as "   " trims to ""
                // and falls back to "Xtream Playlist".
                val playlistName = if (name.length == 0) "Xtream Playlist" else name
                val server = (str as EditText).text.toString().trim()
                val username = (any as EditText).text.toString().trim()
                val password = (linearLayout2 as EditText).text.toString().trim()
                // Server, username and password are each required after trimming; if any is empty,
                // nothing is launched. This branch never hides the error text again.
                if (server.length == 0 || username.length == 0 || password.length == 0) {
                    textView.setText("Please fill all fields")
                    textView.setVisibility(View.VISIBLE)
                } else {
                    val activity = linearLayout as ProfileActivity
                    // The coroutine runs in the activity's lifecycleScope, so it is cancelled if
                    // the activity is destroyed. importChannels gets the progress bar and error
                    // text so it can report progress and errors.
                    activity.lifecycleScope.launch { activity.importChannels(progressBar as ProgressBar, textView, server, username, password, playlistName) }
                }
            }
        }
    }
}
