/*
 * Tests HomeFragment inside MainActivity on tab 0: the clock and date, the playlist label, the
 * channel counts read from Room, the status overlay of the start-up refresh, and the buttons that
 * switch tabs. The layout is checked in TV mode and in phone mode, which show different buttons.
 * Asynchronous work is awaited with until, and timed UI with ShadowLooper.idleMainLooper.
 */
package com.quanenor.app.presentation.home

import android.view.View
import android.widget.TextView
import com.quanenor.app.R
import com.quanenor.app.presentation.LiveAreaTest
import com.quanenor.app.presentation.LiveAreaTest.channel
import com.quanenor.app.presentation.LiveAreaTest.idle
import com.quanenor.app.presentation.LiveAreaTest.insert
import com.quanenor.app.presentation.LiveAreaTest.prefs
import com.quanenor.app.presentation.LiveAreaTest.shown
import com.quanenor.app.presentation.LiveAreaTest.start
import com.quanenor.app.presentation.LiveAreaTest.until
import com.quanenor.app.presentation.demo.DemoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @Before fun setUp() = LiveAreaTest.reset()

    @Test fun clockTicksAndPlaylistNameShows() {
        // The playlist name comes from active_playlist_name and is shown with a "Playlist: "
        // prefix.
        val home = shown<HomeFragment>(start(0) { putString("active_playlist_name", "My List") }.get())
        val clock = home.requireView().findViewById<TextView>(R.id.top_clock)
        assertEquals("Playlist: My List", home.requireView().findViewById<TextView>(R.id.playlist_label).text)
        assertTrue(home.requireView().findViewById<TextView>(R.id.top_date).text.isNotEmpty())
        // Blanking the clock shows that the next tick writes it again.
        clock.text = ""
        // Advancing the looper by one second lets the clock update run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date()), clock.text.toString())
    }

    @Test fun countsComeFromRoom() {
        insert(channel("a", "A", "News"), channel("b", "B", "News"), channel("m", "M", "Films", "MOVIE"), channel("s", "S", "Shows", "SERIES"))
        val v = shown<HomeFragment>(start(0).get()).requireView()
        // The four counts load separately: wait until all of them are shown.
        val counts = { listOf(R.id.live_count, R.id.movies_count, R.id.series_count, R.id.channel_total).map { v.findViewById<TextView>(it).text.toString() } }
        // Example: two LIVE, one MOVIE and one SERIES channel give "2 channels", "1 channels", "1
        // channels" and a total of "4 channels"; the singular is not used.
        until("counts") { counts() == listOf("2 channels", "1 channels", "1 channels", "4 channels") }
    }

    @Test fun statusOverlayFadesOutWhenNoPlaylistToRefresh() {
        // Refresh is requested but no active playlist is stored.
        val home = shown<HomeFragment>(start(0) { putBoolean("auto_refresh_on_start", true) }.get())
        val overlay = home.requireView().findViewById<View>(R.id.status_overlay)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(home.getString(R.string.no_active_playlist_title), home.requireView().findViewById<TextView>(R.id.status_title).text)
        // The flag is reset to false even when there was nothing to refresh.
        assertEquals(false, prefs.getBoolean("auto_refresh_on_start", true))
        // Five seconds of looper time are enough for the overlay to hide itself.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test fun refreshOnStartRunsThePlaylistSync() {
        // The id 42 has no playlist row, so the sync must report the playlist as not found.
        val home = shown<HomeFragment>(start(0) { putBoolean("auto_refresh_on_start", true).putLong("active_playlist_id", 42L) }.get())
        val title = home.requireView().findViewById<TextView>(R.id.status_title)
        until("sync result") { title.text == home.getString(R.string.playlist_not_found) }
    }

    @Test fun tvCardsAndSidebarOpenTheirTabs() {
        val main = start(0).get()
        // Each key is a view id and each value the tab index its click must select.
        val expected = mapOf(R.id.card_live to 1, R.id.card_movies to 2, R.id.card_series to 3, R.id.btn_live_tv to 1,
            R.id.btn_movies to 2, R.id.btn_series to 3, R.id.btn_favorites to 4, R.id.btn_search to 5, R.id.btn_settings to 6)
        for ((id, tab) in expected) {
            // Home is shown again before every click, since each click leaves tab 0.
            main.showTab(0); idle()
            shown<HomeFragment>(main).requireView().findViewById<View>(id).performClick()
            // The message names the view's resource entry, so a failure shows which button broke.
            assertEquals("view ${main.resources.getResourceEntryName(id)}", tab, main.currentTab)
        }
        main.showTab(0); idle()
        // The demo button shows DemoFragment rather than a numbered tab.
        shown<HomeFragment>(main).requireView().findViewById<View>(R.id.btn_demo).performClick()
        idle()
        assertTrue(shown<androidx.fragment.app.Fragment>(main) is DemoFragment)
    }

    @Test fun phoneQuickButtonsOpenTheirTabs() {
        val main = start(0, tv = false).get()
        // Phone mode has a smaller set of buttons, including a quick search that opens tab 5.
        val expected = mapOf(R.id.btn_favorites to 4, R.id.btn_quick_search to 5, R.id.btn_series to 3, R.id.btn_live_tv to 1)
        for ((id, tab) in expected) {
            main.showTab(0); idle()
            shown<HomeFragment>(main).requireView().findViewById<View>(id).performClick()
            assertEquals(tab, main.currentTab)
        }
    }
}
