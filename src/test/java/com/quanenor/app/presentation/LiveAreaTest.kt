/*
 * Shared helpers for the Home, Live TV, Favorites and Search tests. reset clears the static state
 * that would otherwise carry over between Robolectric tests, channel and insert seed the Room
 * table, and start launches MainActivity on a tab after writing the given settings. until, row and
 * texts poll the main looper with a deadline and read rows and labels back for the assertions.
 */
package com.quanenor.app.presentation

import android.app.Application
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.MainActivity
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.presentation.player.PlayerChannelStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Shared steps of the Home / Live TV / Favorites / Search tests: MainActivity as host, Room through the app's DAO. */
object LiveAreaTest {
    /**
     * Getters rather than stored values, so every access uses the current test's Application and
     * database.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = app.getSharedPreferences("shine_player_prefs", 0)
    val dao: ChannelDao get() = AppDatabase.getInstance(app).channelDao()

    fun reset() {
        // Drops the cached database so the next getInstance opens one for this test's Application.
        AppDatabase.INSTANCE = null
        // lifecycle keeps the first test's Application in a static factory; each test has its own
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Clears what PlayerChannelStore holds from earlier tests.
        PlayerChannelStore.clear()
        // Points licence calls at a local address instead of a real server.
        System.setProperty("license.api.base", "http://127.0.0.1:9")
    }

    fun channel(id: String, name: String, group: String, type: String = "LIVE", fav: Boolean = false, watched: Long = 0L) =
        ChannelEntity(id, name, "", group, "http://127.0.0.1:9/$id.ts", "", fav, 1L, type, watched)

    fun insert(vararg c: ChannelEntity) = runBlocking { dao.insertAll(c.toList()) }

    /** Starts MainActivity (TV or phone mode from display_mode) and shows tab [tab] the way the tabs do. */
    fun start(tab: Int, tv: Boolean = true, settings: SharedPreferences.Editor.() -> Unit = {}): ActivityController<MainActivity> {
        // The caller's settings are applied first, then display_mode, all committed before the
        // activity reads them.
        prefs.edit().apply(settings).putString("display_mode", if (tv) "tv" else "mobile").commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Shows the tab the same way the tab buttons do, then idles so the fragment transaction
        // has run.
        controller.get().showTab(tab)
        idle()
        return controller
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> shown(main: MainActivity): T = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as T

    fun idle() = ShadowLooper.idleMainLooper()

    fun until(what: String, cond: () -> Boolean) {
        // Gives up after eight seconds of wall time.
        val end = System.currentTimeMillis() + 8000
        while (true) {
            // Each round advances the main looper by 50 ms so posted and delayed work can run.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun row(list: RecyclerView, pos: Int): View {
        // Scrolling first makes the RecyclerView bind a holder for a position that may be off
        // screen.
        list.scrollToPosition(pos)
        until("row $pos") { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Collects the text of every TextView under the view, depth first in child order.
     */
    fun texts(v: View): List<String> = when (v) {
        is android.widget.TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
