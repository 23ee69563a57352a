/*
 * Shows the settings menu as a grid of sixteen tiles. onViewCreated builds a list of SettingsItem
 * entries, each with an index, an icon and a localized title. It passes the list to ItemAdapter
 * along with a MultiActionLambda built from this fragment. The grid has four columns in TV mode
 * and three otherwise. After setup, a DispatchRunnable is posted on the RecyclerView so that it
 * runs later on the UI thread instead of inside onViewCreated.
 */
package com.quanenor.app.presentation.settings

import app.actions.DispatchRunnable
import app.actions.ItemAdapter
import app.actions.SettingsItem
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.presentation.handlers.MultiActionLambda
import com.quanenor.app.R
import utils.StreamUtils

class SettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.settings_grid)

        // 16 items de réglages avec icônes
        val items = listOf(
            SettingsItem(0, R.drawable.ic_settings_network, getString(R.string.settings_network_test)),
            SettingsItem(1, R.drawable.ic_settings_parental, getString(R.string.settings_parental_control)),
            SettingsItem(2, R.drawable.ic_settings_update, getString(R.string.settings_update_checker)),
            SettingsItem(3, R.drawable.ic_settings_language, getString(R.string.settings_language)),
            SettingsItem(4, R.drawable.ic_settings_info, getString(R.string.settings_app_info)),
            SettingsItem(5, R.drawable.ic_settings_cache, getString(R.string.settings_clear_cache)),
            SettingsItem(6, R.drawable.ic_settings_categories, getString(R.string.settings_categories)),
            SettingsItem(7, R.drawable.ic_settings_live_player, getString(R.string.settings_live_player)),
            SettingsItem(8, R.drawable.ic_settings_vod_player, getString(R.string.settings_vod_player)),
            SettingsItem(9, R.drawable.ic_settings_wallpaper, getString(R.string.settings_wallpaper)),
            SettingsItem(10, R.drawable.ic_settings_strategy, getString(R.string.settings_streaming_strategy)),
            SettingsItem(11, R.drawable.ic_settings_auto_boot, getString(R.string.settings_auto_boot)),
            SettingsItem(12, R.drawable.ic_settings_profiles, getString(R.string.settings_profiles)),
            SettingsItem(13, R.drawable.ic_settings_backup, getString(R.string.settings_backup_restore)),
            SettingsItem(14, R.drawable.ic_settings_info, getString(R.string.settings_license)),
            SettingsItem(15, R.drawable.ic_settings_help, getString(R.string.settings_help_guide))
        )

        // Each SettingsItem's first argument equals its position in the list, from 0 to 15. Items
        // 4 and 14 share the same icon.
        val adapter = ItemAdapter(items, MultiActionLambda(2, this))
        // With 16 tiles, four columns give four full rows. Three columns give five full rows plus
        // one tile on a sixth row.
        var spanCount: Int
        if (StreamUtils.tvMode == true) {
            spanCount = 4
        } else {
            spanCount = 3
        }
        // requireContext throws if the fragment is not attached, which cannot happen here while
        // the view is being set up.
        val layoutManager = GridLayoutManager(requireContext(), spanCount)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // Posting defers the runnable until the RecyclerView has been given its adapter and layout
        // manager and the current UI message has finished.
        recyclerView.post(DispatchRunnable(1, recyclerView))
    }
}
