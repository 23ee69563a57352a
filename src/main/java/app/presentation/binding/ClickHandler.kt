/*
 * Handles a chosen group or channel name by dispatching on mode to one of four screens. Modes 0
 * and 2 select a category on the series or movies view model and clear the search field. Mode 1
 * does the same for live TV groups, unless parental control is on and the group is locked, in
 * which case a PIN dialog must succeed first. Any other mode treats target as a channel list and
 * callback as the multi-screen activity, then plays the named channel in the selected slot.
 */
package app.presentation.binding

import android.view.KeyEvent
import android.widget.EditText
import app.livetv.SearchClearAction
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.presentation.livetv.LiveTvFragment
import com.quanenor.app.presentation.movies.MoviesFragment
import com.quanenor.app.presentation.multiscreen.MultiScreenActivity
import com.quanenor.app.presentation.series.SeriesFragment
import com.quanenor.app.presentation.settings.PinVerifyDialogFragment

class ClickHandler(
  private val target: Any,
  private val callback: KeyEvent.Callback,
  private val mode: Int
) : (String) -> Unit {

  override fun invoke(groupName: String) {
    when (mode) {
      0 -> {
        val fragment = target as SeriesFragment
        fragment.viewModel.selectCategory(groupName)
        (callback as EditText).text.clear()
      }

      1 -> {
        val fragment = target as LiveTvFragment
        // Locked categories and the parental switch are read again on each click, so a settings
        // change takes effect without rebuilding the handler.
        val prefs = fragment.requireContext().getSharedPreferences("shine_player_prefs", android.content.Context.MODE_PRIVATE)
        val lockedCats = prefs.getStringSet("locked_categories", emptySet()) ?: emptySet()
        val parentalEnabled = prefs.getBoolean("parental_enabled", false)

        // Locked groups require the parental PIN before being opened.
        if (parentalEnabled && groupName in lockedCats) {
          val dialog = PinVerifyDialogFragment()
          // The group opens only through this callback once the PIN is verified; the field is not
          // cleared here.
          dialog.onVerified = SearchClearAction(fragment, groupName, callback as EditText)
          dialog.show(fragment.parentFragmentManager, "pin_verify_group")
        } else {
          fragment.viewModel.selectGroup(groupName)
          (callback as EditText).text.clear()
        }
      }

      2 -> {
        val fragment = target as MoviesFragment
        fragment.viewModel.selectCategory(groupName)
        (callback as EditText).text.clear()
      }

      else -> {
        val channels = target as ArrayList<ChannelEntity>
        val activity = callback as MultiScreenActivity
        val channelName = groupName
        // first throws NoSuchElementException if no channel has exactly this name.
        val channel = channels.first { it.name == channelName }
        val slot = activity.selectedScreen
        // With an out-of-range slot nothing is assigned or started, but the picker still closes.
        if (slot in 0 until activity.screenCount) {
          activity.screenUrls[slot] = channel.streamUrl
          activity.screenNames[slot] = channel.name
          activity.startPlayer(slot, channel.streamUrl, channel.name)
        }
        activity.hidePicker()
      }
    }
  }
}
