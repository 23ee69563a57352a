/*
 * Lets the user pick one of six background themes. Each tile gets a WallpaperClickListener with
 * the tile's index and the prefs. saveWallpaper writes the chosen theme under wallpaper_theme,
 * closes the dialog and restarts the app so the new theme appears. In TV mode the window is a
 * fixed 420dp wide.
 */
package com.quanenor.app.presentation.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.actions.ClickDispatcher
import app.actions.WallpaperClickListener
import com.quanenor.app.R
import utils.StreamUtils

/**
 * Six background themes, stored under wallpaper_theme and applied by MainActivity when it is
 * created.
 */
class WallpaperDialogFragment : DialogFragment() {

    override fun getTheme() = R.style.Theme_QuaneNor_Dialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_wallpaper, container, false)

    override fun onStart() {
        super.onStart()
        val width = if (StreamUtils.tvMode == true) (420 * resources.displayMetrics.density).toInt()
                    else ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is the same prefs file that holds the player choices.
        val prefs = requireContext().getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)

        // The index order matches WallpaperClickListener: default, midnight, crimson, forest,
        // purple, charcoal.
        listOf(R.id.wallpaper_default, R.id.wallpaper_midnight, R.id.wallpaper_crimson,
               R.id.wallpaper_forest, R.id.wallpaper_purple, R.id.wallpaper_charcoal)
            .forEachIndexed { i, id -> view.findViewById<View>(id).setOnClickListener(WallpaperClickListener(prefs, this, i)) }
        // Uses ClickDispatcher type 12 for the close action.
        view.findViewById<View>(R.id.btn_close_wallpaper).setOnClickListener(ClickDispatcher(12, this))
        // The default tile gets initial focus for D-pad navigation.
        view.findViewById<View>(R.id.wallpaper_default).requestFocus()
    }

    companion object {
        @JvmStatic
        fun saveWallpaper(prefs: SharedPreferences, fragment: WallpaperDialogFragment, theme: String) {
            prefs.edit().putString("wallpaper_theme", theme).apply()
            // MainActivity reads the theme only in onCreate, so the app restarts to show it, as the
            // language setting does: a fresh start keeps the shown tab and currentTab in step.
            val activity = fragment.requireActivity()
            fragment.dismiss()
            LanguageDialogFragment.restartApp(activity)
        }
    }
}
