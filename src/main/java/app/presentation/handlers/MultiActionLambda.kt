/*
 * Runs one of four actions chosen by kind, where target is the screen it acts on and arg is the
 * picked item: playing a searched channel, toggling a category's visibility, opening the screen
 * for a settings entry, or filling a multiscreen channel list with one group's channels. Settings
 * entries map by numeric id to dialogs or an activity, and a stored preference gates the
 * categories dialog.
 */
package app.presentation.handlers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.actions.ActionInvoker
import app.actions.ItemAdapter
import app.actions.SettingsItem
import app.classify.playStream
import app.multiscreen.FocusRequestRunnable
import app.presentation.binding.ClickHandler
import com.quanenor.app.R
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.presentation.multiscreen.MultiScreenActivity
import com.quanenor.app.presentation.profile.ProfileActivity
import com.quanenor.app.presentation.search.SearchFragment
import com.quanenor.app.presentation.settings.AppInfoDialogFragment
import com.quanenor.app.presentation.settings.AutoBootDialogFragment
import com.quanenor.app.presentation.settings.BackupRestoreDialogFragment
import com.quanenor.app.presentation.settings.CategoriesDialogFragment
import com.quanenor.app.presentation.settings.ChoosePlayerDialogFragment
import com.quanenor.app.presentation.settings.ClearCacheDialogFragment
import com.quanenor.app.presentation.settings.HelpGuideDialogFragment
import com.quanenor.app.presentation.settings.LanguageDialogFragment
import com.quanenor.app.presentation.settings.LicenseInfoDialogFragment
import com.quanenor.app.presentation.settings.NetworkTestDialogFragment
import com.quanenor.app.presentation.settings.ParentalControlDialogFragment
import com.quanenor.app.presentation.settings.PinVerifyDialogFragment
import com.quanenor.app.presentation.settings.SettingsFragment
import com.quanenor.app.presentation.settings.StreamingStrategyDialogFragment
import com.quanenor.app.presentation.settings.UpdateCheckerDialogFragment
import com.quanenor.app.presentation.settings.WallpaperDialogFragment

/**
 * Dispatches on kind, and both arg and target must have the types that kind's branch casts to, or a
 * ClassCastException is thrown. Any kind other than 0, 1 or 2 takes the MultiScreenActivity
 * branch.
 */
class MultiActionLambda(public final val kind: Int, public final val target: Any) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val channel = arg as Channel
                (target as SearchFragment).requireContext().playStream(channel.streamUrl, channel.name, channel.id, true)
            }
            1 -> {
                val index = arg as Int
                // An out-of-range index is ignored without error, so a stale position from the
                // list cannot toggle the wrong category or throw.
                if (index >= 0 && index < (target as CategoriesDialogFragment).categories.size) {
                    // Flips the stored flag in place, then refreshes only that row and the
                    // visible-count display, so the list and the count stay in step.
                    target.categories.get(index).visible = !target.categories.get(index).visible
                    target.adapter.notifyItemChanged(index)
                    target.updateCount()
                }
            }
            2 -> {
                val item = arg as SettingsItem
                val settingsFragment = target as SettingsFragment
                // Ids 0 to 15 each open a fixed screen, and any other id falls through to the
                // coming-soon toast.
                when (item.id) {
                    0 -> NetworkTestDialogFragment().show(settingsFragment.getParentFragmentManager(), "network_test")
                    1 -> ParentalControlDialogFragment().show(settingsFragment.getParentFragmentManager(), "parental_control")
                    2 -> UpdateCheckerDialogFragment().show(settingsFragment.getParentFragmentManager(), "update_checker")
                    3 -> LanguageDialogFragment().show(settingsFragment.getParentFragmentManager(), "language")
                    4 -> AppInfoDialogFragment().show(settingsFragment.getParentFragmentManager(), "app_info")
                    5 -> ClearCacheDialogFragment().show(settingsFragment.getParentFragmentManager(), "clear_cache")
                    6 -> {
                        // A missing parental_enabled flag reads as false, so by default the
                        // categories dialog opens at once with no PIN check.
                        val parentalEnabled = settingsFragment.requireContext().getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE).getBoolean("parental_enabled", false)
                        if (parentalEnabled) {
                            val pinVerifyFragment = PinVerifyDialogFragment()
                            // When parental control is on, the categories step is handed to the
                            // PIN dialog's onVerified callback instead of being shown here.
                            pinVerifyFragment.onVerified = ActionInvoker(1, settingsFragment)
                            pinVerifyFragment.show(settingsFragment.getParentFragmentManager(), "pin_verify")
                        } else {
                            CategoriesDialogFragment().show(settingsFragment.getParentFragmentManager(), "categories")
                        }
                    }
                    7, 8 -> {
                        // Ids 7 and 8 share one dialog. For example, id 8 passes is_vod true and
                        // uses the tag choose_vod_player, while id 7 passes false and uses
                        // choose_live_player.
                        val isVod = item.id == 8
                        val playerFragment = ChoosePlayerDialogFragment()
                        val args = Bundle().also { it.putBoolean("is_vod", isVod) }
                        playerFragment.arguments = args
                        playerFragment.show(settingsFragment.getParentFragmentManager(), if (isVod) "choose_vod_player" else "choose_live_player")
                    }
                    9 -> WallpaperDialogFragment().show(settingsFragment.getParentFragmentManager(), "wallpaper")
                    10 -> StreamingStrategyDialogFragment().show(settingsFragment.getParentFragmentManager(), "streaming_strategy")
                    11 -> AutoBootDialogFragment().show(settingsFragment.getParentFragmentManager(), "auto_boot")
                    12 -> settingsFragment.startActivity(Intent(settingsFragment.requireContext(), ProfileActivity::class.java))
                    13 -> BackupRestoreDialogFragment().show(settingsFragment.getParentFragmentManager(), "backup_restore")
                    14 -> LicenseInfoDialogFragment().show(settingsFragment.getParentFragmentManager(), "license_info")
                    // Unlike the other entries, this dialog goes on the settings fragment's child
                    // fragment manager rather than its parent's.
                    15 -> HelpGuideDialogFragment().show(settingsFragment.getChildFragmentManager(), "help")
                    else -> Toast.makeText(settingsFragment.requireContext(), "${item.label} - ${settingsFragment.getString(R.string.coming_soon)}", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // The title shows the screen number 1-based: selectedScreen 0 appears as 1.
                val category = arg as String
                (target as MultiScreenActivity).pickerTitle.text = target.getString(R.string.select_channel_for_screen, target.selectedScreen + 1, category)
                // Keeps channels whose groupTitle exactly equals the category, in their
                // allChannels order. With category "News", only entries grouped "News" are kept.
                val listFilter = ArrayList<ChannelEntity>()
                for (item in target.allChannels) {
                    if (item.groupTitle == category) {
                        listFilter.add(item)
                    }
                }
                // The name list and listFilter share indices, so row i of the adapter corresponds
                // to listFilter[i] in the click handler.
                target.channelsRv.adapter = ItemAdapter(listFilter.map { entity -> entity.name }, ClickHandler(listFilter, target, 3))
                // Posting defers the runnable until the RecyclerView's queue runs, after the new
                // adapter has been set.
                target.channelsRv.post(FocusRequestRunnable(target, 2))
            }
        }
        // Every branch returns Unit, so callers of this Function1 never get a meaningful value
        // back.
        return Unit
    }
}
