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
import utils.StreamUtils

/**
 * Grid of settings entries. Each item carries an id from 0 to 15, and the click handler receives
 * this fragment.
 */
class SettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(2131624029, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(2131428212)

        // 16 items de réglages avec icônes
        val items = listOf(
            SettingsItem(0, 2131230999, getString(2132017811)),
            SettingsItem(1, 2131231000, getString(2132017812)),
            SettingsItem(2, 2131231003, getString(2132017816)),
            SettingsItem(3, 2131230997, getString(2132017808)),
            SettingsItem(4, 2131230991, getString(2132017801)),
            SettingsItem(5, 2131230993, getString(2132017803)),
            SettingsItem(6, 2131230994, getString(2132017804)),
            SettingsItem(7, 2131231001, getString(2132017813)),
            SettingsItem(8, 2131231004, getString(2132017817)),
            SettingsItem(9, 2131231005, getString(2132017818)),
            SettingsItem(10, 2131231002, getString(2132017815)),
            SettingsItem(11, 2131230992, getString(2132017802)),
            SettingsItem(12, 2131230988, getString(2132017814)),
            SettingsItem(13, 2131230995, getString(2132017810)),
            SettingsItem(14, 2131230991, getString(2132017809)),
            SettingsItem(15, 2131230996, getString(2132017807))
        )

        val adapter = ItemAdapter(items, MultiActionLambda(2, this))
        var spanCount: Int
        // At 4 columns, the 16 items fill 4 full rows. At 3 columns they take 6 rows, with one
        // item alone on the last.
        if (StreamUtils.tvMode == true) {
            spanCount = 4
        } else {
            spanCount = 3
        }
        val layoutManager = GridLayoutManager(requireContext(), spanCount)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // Posted so it runs on a later main-thread turn, after the layout manager and adapter set
        // above are attached.
        recyclerView.post(DispatchRunnable(1, recyclerView))
    }
}
