/*
 * Hosts the app's single activity. It decides TV or mobile mode from a saved preference or the
 * system UI mode, applies a saved language and the saved wallpaper gradient, and on mobile builds
 * a bottom navigation bar in code around the fragment container. Tabs are numbered 0 to 6, and
 * showTab swaps the matching fragment into the container; the bottom bar listener, onKeyDown and
 * the activity result handler all go through it. On a fresh start, an activated license shows the
 * start tab and launches the startup flow; otherwise only the activation flow is launched.
 */
package com.quanenor.app

import android.app.UiModeManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.quanenor.app.core.license.LicenseManager
import com.quanenor.app.presentation.favorites.FavoritesFragment
import com.quanenor.app.presentation.home.HomeFragment
import com.quanenor.app.presentation.livetv.LiveTvFragment
import com.quanenor.app.presentation.movies.MoviesFragment
import com.quanenor.app.presentation.search.SearchFragment
import com.quanenor.app.presentation.series.SeriesFragment
import com.quanenor.app.presentation.settings.SettingsFragment
import kotlinx.coroutines.launch
import startup.runActivationFlow
import startup.runStartupFlow
import utils.StreamUtils
import app.classify.loadWallpaperColors

class MainActivity : FragmentActivity() {

    /**
     * Index of the tab last passed to showTab. It starts at 0, and onKeyDown compares against it
     * to decide whether back should return to tab 0 first.
     */
    @JvmField
    var currentTab = 0
    /**
     * Stays null in TV mode, because it is only created on the mobile path of onCreate.
     */
    @JvmField
    var bottomNav: BottomNavigationView? = null

    // Request code 1001: close the app unless the result is OK or the license is already active
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (resultCode != RESULT_OK && !LicenseManager.isActivated(this)) {
                // User denied AND not activated — close the app
                finish()
            } else {
                // Already activated or result OK — show the main app
                showTab(START_TAB)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read display_mode preference BEFORE anything else
        val prefs = getSharedPreferences("shine_player_prefs", MODE_PRIVATE)
        // A null value falls back to "auto". Any value other than "tv" or "mobile", including
        // unknown strings, uses system detection.
        val displayMode = prefs.getString("display_mode", "auto") ?: "auto"
        val isTV = when (displayMode) {
            "tv" -> true
            "mobile" -> false
            else -> {
                // auto: detect from system
                val uiModeManager = getSystemService(UI_MODE_SERVICE) as UiModeManager
                uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
            }
        }
        // Stored in shared StreamUtils state, and read back below to decide whether the bottom bar
        // is built.
        StreamUtils.tvMode = isTV

        // Apply saved language before setting content view
        val savedLang = getSharedPreferences("shine_player_prefs", MODE_PRIVATE).getString("app_language", "") ?: ""
        // An empty value means no language was saved, so the system locale stays. For example,
        // "fr" becomes the default locale and is written into the resources configuration before
        // the layout is inflated.
        if (savedLang.isNotEmpty()) {
            val locale = java.util.Locale(savedLang)
            java.util.Locale.setDefault(locale)
            val config = resources.configuration
            config.setLocale(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }

        // Always run in landscape
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        super.onCreate(savedInstanceState)

        // Apply saved wallpaper colors to background
        val bgColors = loadWallpaperColors(this)
        window.decorView.setBackgroundColor(bgColors.startColor)
        setContentView(R.layout.activity_main)

        val root = findViewById<FrameLayout>(R.id.fragmentContainer)!!
        // ← Apply wallpaper gradient to root as soon as activity loads
        val bgData = loadWallpaperColors(this)
        // The container gets a top-to-bottom gradient from startColor to endColor, while the decor
        // view behind it gets the plain start color.
        root.background = android.graphics.drawable.GradientDrawable(
            android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(bgData.startColor, bgData.endColor)
        )
        window.decorView.setBackgroundColor(bgData.startColor)

        // TV = no footer navigation. Mobile = bottom nav bar.
        val isTv = StreamUtils.tvMode
        // Any value other than true takes the mobile path.
        if (isTv != true) {
            // Mobile: keep existing FrameLayout + BottomNavigationView
            bottomNav = BottomNavigationView(this).apply {
                // The bar is not in the XML layout, so it gets a runtime-generated id.
                id = View.generateViewId()
                setBackgroundColor("#111111".toColorInt())
                // The first matching state set wins. A checked item therefore gets the first
                // color, and the empty set catches every other item with the second color.
                itemIconTintList = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                    intArrayOf("#E50914".toColorInt(), "#888888".toColorInt())
                )
                itemTextColor = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                    intArrayOf("#E50914".toColorInt(), "#888888".toColorInt())
                )
                inflateMenu(R.menu.bottom_nav_menu)
            }
            // Place bottomNav below fragmentContainer (inside same parent)
            val parent = root.parent as ViewGroup
            val wrapper = android.widget.LinearLayout(this).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                layoutParams = parent.layoutParams
            }
            // A view can have only one parent, so root must be detached before it is added to the
            // wrapper.
            parent.removeView(root)
            // A height of 0 with weight 1 lets the container take all space left after the bar's
            // wrap-content height.
            root.layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
            )
            wrapper.addView(root)
            wrapper.addView(bottomNav, android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ))
            parent.addView(wrapper)
            // No menu item maps to tab 4, and unknown ids fall back to START_TAB. Returning true
            // marks the tapped item as selected.
            bottomNav?.setOnItemSelectedListener { item ->
                val tab = when (item.itemId) {
                    R.id.nav_home    -> 0
                    R.id.nav_livetv  -> 1
                    R.id.nav_movies  -> 2
                    R.id.nav_series  -> 3
                    R.id.nav_search  -> 5
                    R.id.nav_prefs   -> 6
                    else -> START_TAB
                }
                showTab(tab)
                true
            }
        }
        // TV: no BottomNavigationView

        if (savedInstanceState == null) {
            if (LicenseManager.isActivated(this)) {
                showTab(START_TAB)
                // Startup flow runs asynchronously after the home tab is requested
                lifecycleScope.launch { runStartupFlow(this@MainActivity) }
            } else {
                // Not activated: run the activation flow
                lifecycleScope.launch { runActivationFlow(this@MainActivity) }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back and Escape first pop any back stack entry, then return to tab 0, and only then fall
        // through to the default handling. Example: on tab 3 with an empty stack, the first press
        // shows Home and the second reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
                return true
            }
            if (currentTab != 0) {
                showTab(0)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun showTab(tab: Int) {
        // Returns early only when the same tab is requested with an empty back stack and a
        // fragment already present. On a fresh start currentTab is 0 but no fragment exists yet,
        // so showTab(0) still commits HomeFragment.
        if (tab == currentTab && supportFragmentManager.backStackEntryCount == 0 &&
            supportFragmentManager.fragments.isNotEmpty()) return
        currentTab = tab
        // A new fragment instance is built on every call. An index outside 0 to 6 shows Home,
        // while currentTab keeps the out-of-range value.
        val fragment: Fragment = when (tab) {
            0    -> HomeFragment()
            1    -> LiveTvFragment()
            2    -> MoviesFragment()
            3    -> SeriesFragment()
            4    -> FavoritesFragment()
            5    -> SearchFragment()
            6    -> SettingsFragment()
            else -> HomeFragment()
        }
        val transaction = supportFragmentManager.beginTransaction()
        // TV: bottom nav hidden, fragment in FULL screen. Mobile: bottom nav visible, fragment in remaining space.
        // Not added to the back stack, so switching tabs never adds entries for the back key to
        // pop.
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }

    companion object {
        /**
         * Equals the Home tab index, which the activity result handler, onCreate and the listener
         * fallback use.
         */
        const val START_TAB = 0
    }
}
