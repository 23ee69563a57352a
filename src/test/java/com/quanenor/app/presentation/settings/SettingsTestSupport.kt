/*
 * Base for settings tests. Before each test it starts a MockWebServer whose dispatcher sends every
 * request to the overridable answer(path), points the license and update-check URLs at that server
 * through system properties, builds MainActivity and shows tab 6. After each test it shuts the
 * server down and nulls AppDatabase's singleton, so the next test opens a fresh database. waitFor
 * polls the main looper while background IO runs. openTile clicks a grid tile without needing it
 * on screen.
 */
package com.quanenor.app.presentation.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.MainActivity
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity on the Settings tab, with the outside hosts pointed at a local MockWebServer. */
abstract class SettingsTestSupport {
    lateinit var server: MockWebServer
    lateinit var activity: MainActivity
    lateinit var prefs: SharedPreferences

    /**
     * Default replies: the license API refuses with valid=false and an error text, the version
     * check reports 9.9.9 (code 99), and player_api authenticates an Active account with an
     * exp_date. Any other path gets "ok".
     */
    open fun answer(path: String): MockResponse = when {
        path.startsWith("/api/") -> MockResponse().setBody("{\"valid\":false,\"error\":\"Refused by the stand-in\"}")
        path.startsWith("/version") -> MockResponse().setBody("{\"versionName\":\"9.9.9\",\"versionCode\":99}")
        path.startsWith("/xtream/player_api.php") ->
            MockResponse().setBody("{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"exp_date\":\"1893456000\"}}")
        else -> MockResponse().setBody("ok")
    }

    @Before
    fun startSettings() {
        server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // A null path becomes "", which falls through to the "ok" reply.
            override fun dispatch(request: RecordedRequest) = answer(request.path ?: "")
        }
        server.start()
        // Set before the activity is built, so the URLs are in place when the app first reads
        // them.
        System.setProperty("license.api.base", server.url("/api").toString())
        System.setProperty("update.check.url", server.url("/version").toString())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The same preferences file the app uses, so tests can seed values and assert on what
        // dialogs save.
        prefs = activity.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE)
        activity.showTab(6)
        idle()
    }

    @After
    fun stop() {
        server.shutdown()
        // Writes null into the static INSTANCE field by reflection. If that field is renamed, this
        // throws NoSuchFieldException during teardown.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    fun db() = AppDatabase.getInstance(activity)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (the IO work runs on its own threads). */
    fun waitFor(done: () -> Boolean) {
        // Up to 200 rounds with 25 ms sleeps, about 5 s, then one last idle. check throws
        // IllegalStateException with "condition not reached" if the condition still fails.
        repeat(200) { idle(); if (done()) return; Thread.sleep(25) }
        idle()
        check(done()) { "condition not reached" }
    }

    /** Clicks tile [id] as the grid binds it, and returns the dialog shown under [tag]. */
    fun openTile(id: Int, tag: String? = null): View? {
        val settings = activity.supportFragmentManager.fragments.first { it is SettingsFragment } as SettingsFragment
        val grid = settings.requireView().findViewById<RecyclerView>(R.id.settings_grid)
        val adapter = grid.adapter!!
        // Builds a view-type-0 holder and binds position id directly, so tile ids are adapter
        // positions and off-screen tiles can be clicked.
        val holder = adapter.createViewHolder(grid, 0)
        adapter.bindViewHolder(holder, id)
        holder.itemView.performClick()
        idle()
        if (tag == null) return null
        // Tile 15 shows its dialog through the settings fragment's child manager. Every other tile
        // uses the activity's manager.
        val fm = if (id == 15) settings.childFragmentManager else activity.supportFragmentManager
        // Fails with a cast error if no fragment is registered under the tag.
        return (fm.findFragmentByTag(tag) as DialogFragment).requireView()
    }
}
