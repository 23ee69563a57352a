/*
 * Checks MainActivity's start-up and navigation under Robolectric with a licence server that
 * refuses every call. A test sets display_mode in the app's preferences, builds the activity, and
 * waits until the refused auto-trial makes the activity start ActivationActivity for a result.
 * From there the tests check the tab bar in phone mode, showTab, closing the app when activation
 * is cancelled, and the weekly licence re-check run by runStartupFlow. The licence rule records
 * every request path, so the tests can also assert which calls were made and in what order.
 */
package com.quanenor.app

import android.app.Activity
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.quanenor.app.core.license.LicenceServerRule
import com.quanenor.app.core.license.LicenseManager
import com.quanenor.app.presentation.activation.ActivationActivity
import com.quanenor.app.presentation.home.HomeFragment
import com.quanenor.app.presentation.livetv.LiveTvFragment
import com.quanenor.app.presentation.movies.MoviesFragment
import com.quanenor.app.presentation.series.SeriesFragment
import com.quanenor.app.presentation.settings.SettingsFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import startup.runStartupFlow
import utils.StreamUtils

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Starts the refusing licence server before each test and points license.api.base at it.
     */
    @get:Rule
    val licence = LicenceServerRule()

    /**
     * The same preferences file the activity reads display_mode from.
     */
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)

    /**
     * display_mode is committed before the activity is built so onCreate already sees the chosen
     * mode.
     */
    private fun start(mode: String): MainActivity {
        prefs.edit().putString("display_mode", mode).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The activity MainActivity starts for a result once the licence server has refused the trial. */
    private fun activationStarted(activity: MainActivity): ShadowActivity.IntentForResult {
        var started: ShadowActivity.IntentForResult? = null
        // The licence call completes off the main thread, so waitFor keeps idling the main looper
        // until the activity has started something for a result.
        licence.waitFor { started = shadowOf(activity).nextStartedActivityForResult; started != null }
        assertEquals(ActivationActivity::class.java.name, started!!.intent.component?.className)
        // The request code 1001 is what MainActivity's result handling is expected to match on.
        assertEquals(1001, started!!.requestCode)
        assertTrue(started!!.intent.getBooleanExtra("trial_expired", false))
        return started!!
    }

    @Test
    fun tvModeUnlicensedReachesActivation() {
        val activity = start("tv")
        assertEquals(true, StreamUtils.tvMode)
        // TV mode shows no bottom bar, so bottomNav stays null.
        assertNull(activity.bottomNav)
        activationStarted(activity)
        // Exactly one request: the refused auto-trial and nothing after it.
        assertEquals(listOf("/api/auto-trial"), licence.paths)
        // No tab fragment is attached while activation is pending.
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun phoneModeBarOpensTheTabOfEachItem() {
        val activity = start("mobile")
        assertEquals(false, StreamUtils.tvMode)
        activationStarted(activity)
        val nav = activity.bottomNav!!
        // Five items, each mapped below to the tab index and fragment it must show; the settings
        // item maps to tab 6.
        assertEquals(5, nav.menu.size())
        val tabs = listOf(
            Triple(R.id.nav_livetv, 1, LiveTvFragment::class.java),
            Triple(R.id.nav_movies, 2, MoviesFragment::class.java),
            Triple(R.id.nav_series, 3, SeriesFragment::class.java),
            Triple(R.id.nav_prefs, 6, SettingsFragment::class.java),
            Triple(R.id.nav_home, 0, HomeFragment::class.java)
        )
        // Home comes last, so the loop also checks returning to tab 0 from another tab.
        for ((item, tab, fragment) in tabs) {
            nav.selectedItemId = item
            // Selecting an item only schedules the fragment transaction; running it makes
            // findFragmentById see the new fragment.
            activity.supportFragmentManager.executePendingTransactions()
            assertEquals(tab, activity.currentTab)
            assertEquals(fragment, activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.javaClass)
        }
    }

    @Test
    fun showTabZeroShowsHome() {
        val activity = start("tv")
        activationStarted(activity)
        activity.showTab(0)
        activity.supportFragmentManager.executePendingTransactions()
        val home = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        // The Home fragment must also have created its view, not just be attached.
        assertTrue(home is HomeFragment && home.view != null)
    }

    @Test
    fun activationCancelledClosesTheApp() {
        val activity = start("tv")
        val started = activationStarted(activity)
        // Delivers RESULT_CANCELED for the activation request; the activity must then finish.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun weeklyVerifyClearsARefusedLicenceAndReopensActivation() {
        val activity = start("tv")
        activationStarted(activity)
        // The licence under re-check: what the verify job reads, stored as activation would store it.
        prefs.edit().putString("license_code", "ABCD-EFGH-IJKL").putString("license_expires_at", "")
            .putLong("license_last_verified", 0L).commit()
        // Runs the start-up flow again directly, on the current thread, after the stored licence
        // was set up.
        runBlocking { runStartupFlow(activity) }
        // The refused verify call must leave the app not activated.
        assertFalse(LicenseManager.isActivated(activity))
        // The stored licence code is cleared after the refusal.
        assertEquals("", prefs.getString("license_code", ""))
        // Path order: the first auto-trial, the verify of the stored code, then a new auto-trial
        // once the licence was cleared.
        assertEquals(listOf("/api/auto-trial", "/api/verify", "/api/auto-trial"), licence.paths)
        // After clearing, activation is opened again with trial_expired set.
        activationStarted(activity)
    }
}
