/*
 * Robolectric tests drive the live TV screen through MainActivity against five seeded channels and
 * check its categories, search, parental lock, playback, favourites, EPG and return-from-player
 * behaviour. Each test calls liveTv to start the activity and wait until both the group and
 * channel lists hold rows. It then acts through clicks, text entry or direct view-model calls and
 * polls with until, because Room and the view model finish their work off the main thread.
 * Database, prefs and dao come from LiveAreaTest, and the player hand-off goes through the
 * PlayerChannelStore singleton, so setUp resets LiveAreaTest before seeding. Two tests hold back
 * Room queries or gate a DAO call so that an earlier, slower load finishes last.
 */
package com.quanenor.app.presentation.livetv

import android.graphics.drawable.ColorDrawable
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import app.livetv.EpgViewHolder
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.presentation.LiveAreaTest
import com.quanenor.app.presentation.LiveAreaTest.channel
import com.quanenor.app.presentation.LiveAreaTest.dao
import com.quanenor.app.presentation.LiveAreaTest.idle
import com.quanenor.app.presentation.LiveAreaTest.insert
import com.quanenor.app.presentation.LiveAreaTest.prefs
import com.quanenor.app.presentation.LiveAreaTest.row
import com.quanenor.app.presentation.LiveAreaTest.shown
import com.quanenor.app.presentation.LiveAreaTest.start
import com.quanenor.app.presentation.LiveAreaTest.until
import com.quanenor.app.presentation.player.VLCPlayerActivity
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.player.PlayerChannelStore
import com.quanenor.app.presentation.settings.PinVerifyDialogFragment
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LiveTvFragmentTest {
    private val server = MockWebServer()

    /**
     * The reset has to come before the insert so the rows land in fresh storage. The seed has two
     * News channels (n2 a favourite), one Sport channel already watched (so Récents counts it),
     * one Kids channel, and m1, which is typed MOVIE rather than live.
     */
    @Before fun setUp() {
        LiveAreaTest.reset()
        insert(channel("n1", "BBC News", "News"), channel("n2", "CNN News", "News", fav = true),
            channel("s1", "Sky Sport", "Sport", watched = 5L), channel("k1", "Kids One", "Kids"), channel("m1", "BBC Film", "Films", "MOVIE"))
    }

    /**
     * Stops the mock server that the EPG tests start.
     */
    @After fun tearDown() = server.shutdown()

    /**
     * Hands the tab index, layout mode (TV or phone) and prefs edits to LiveAreaTest.start. It
     * waits for both lists so that every test starts from a loaded screen.
     */
    private fun liveTv(tv: Boolean = true, settings: android.content.SharedPreferences.Editor.() -> Unit = {}): Pair<org.robolectric.android.controller.ActivityController<com.quanenor.app.MainActivity>, LiveTvFragment> {
        val c = start(1, tv, settings)
        val f = shown<LiveTvFragment>(c.get())
        until("categories") { f.groupAdapter.currentList.isNotEmpty() && f.channelAdapter.currentList.isNotEmpty() }
        return c to f
    }

    /**
     * indexOfFirst gives -1 for an unknown name, so the name must already be in the current group
     * list.
     */
    private fun pick(f: LiveTvFragment, name: String) {
        row(f.groupList, f.groupAdapter.currentList.indexOfFirst { it.name == name }).performClick()
    }

    /**
     * Worked case: Kids is hidden and m1 is a movie, so Tout counts n1, n2 and s1, which makes 3.
     * Favoris counts n2 and Récents counts s1. The saved order then puts Sport before News. The
     * filter "spo" keeps the three fixed entries plus Sport only, so the match ignores case.
     */
    @Test fun categoriesCountHiddenOrderAndFilter() {
        val (_, f) = liveTv(settings = { putStringSet("hidden_categories", setOf("Kids")).putString("category_order", "Sport,News") })
        assertEquals(listOf("📺 Tout" to 3, "⭐ Favoris" to 1, "🕰 Récents" to 1, "Sport" to 1, "News" to 2),
            f.groupAdapter.currentList.map { it.name to it.count })
        f.requireView().findViewById<EditText>(com.quanenor.app.R.id.groupSearchInput).setText("spo")
        until("filter") { f.groupAdapter.currentList.map { it.name } == listOf("📺 Tout", "⭐ Favoris", "🕰 Récents", "Sport") }
    }

    /**
     * The search runs inside the chosen group: "BBC" leaves n1 and does not bring in the BBC Film
     * movie.
     */
    @Test fun pickCategoryThenSearchChannels() {
        val (_, f) = liveTv()
        pick(f, "News")
        until("News channels") { f.channelAdapter.currentList.map { it.id } == listOf("n1", "n2") }
        f.requireView().findViewById<EditText>(com.quanenor.app.R.id.channelSearchInput).setText("BBC")
        until("search") { f.channelAdapter.currentList.map { it.id } == listOf("n1") }
    }

    /** Room's query executor: while [hold] is set, queries wait in [held] until the test runs them, in the order it picks. */
    private class HeldQueries : Executor {
        /**
         * Volatile because the test thread flips it while Room calls execute from its own threads.
         */
        @Volatile var hold = false
        val held = LinkedBlockingDeque<Runnable>()
        private val pool = Executors.newCachedThreadPool()
        /**
         * When not holding, queries run at once on the cached pool. When holding, they are
         * appended to the tail of held, so held keeps the order in which they were asked.
         */
        override fun execute(r: Runnable) { if (hold) held.add(r) else pool.execute(r) }
    }

    /**
     * The database is rebuilt with HeldQueries as its query executor. The old instance is closed
     * first so that only one instance exists.
     */
    @Test fun laterGroupOrSearchIsNotOverwrittenByAnEarlierQuery() {
        val queries = HeldQueries()
        AppDatabase.INSTANCE!!.close()
        AppDatabase.INSTANCE = Room.databaseBuilder(LiveAreaTest.app, AppDatabase::class.java, "shine_player_db").setQueryExecutor(queries).build()
        val (_, f) = liveTv()
        val vm = f.viewModel
        // A view-model scope with no child jobs means every launched load has finished.
        fun settled() = until("loads done") { vm.viewModelScope.coroutineContext.job.children.none() }
        // Runs one held query on its own thread and joins it, so the query is complete before the
        // next step.
        fun answer(r: Runnable) = thread { r.run() }.join()
        // The second query is answered first; the first one, answered after it, must not replace its list.
        fun secondWins(first: () -> Unit, second: () -> Unit, ids: List<String>) {
            first()
            until("first asked") { queries.held.size == 1 }
            second()
            until("second asked") { queries.held.size == 2 }
            // removeLast takes the second request, which was added after the first.
            answer(queries.held.removeLast())
            until("second shown") { vm.channelsState.value.map { it.id } == ids }
            answer(queries.held.removeFirst())
            settled()
            assertEquals(ids, vm.channelsState.value.map { it.id })
        }
        // The initial loads must finish before holding starts. Otherwise they would sit in held
        // and throw off the size checks.
        settled()
        queries.hold = true
        // Worked case: News is asked first and Sport second. Sport is answered first and shows s1,
        // and the late News answer must leave s1 in place.
        secondWins({ vm.selectGroup("News") }, { vm.selectGroup("Sport") }, listOf("s1"))
        val search = f.requireView().findViewById<EditText>(com.quanenor.app.R.id.channelSearchInput)
        // Same check for search: the CNN result (n2) must survive the BBC answer that arrives
        // after it.
        secondWins({ search.setText("BBC") }, { search.setText("CNN") }, listOf("n2"))
    }

    /**
     * With parental control on, picking the locked News group opens the PIN dialog. The same
     * dialog is used again for the second entry, so the wrong PIN "0000" must leave it open while
     * the selection stays on Tout.
     */
    @Test fun lockedCategoryAsksPinAndWrongPinKeepsItClosed() {
        val (c, f) = liveTv(settings = { putBoolean("parental_enabled", true).putStringSet("locked_categories", setOf("News")).putString("parental_pin", "1234") })
        pick(f, "News")
        idle()
        val dialog = c.get().supportFragmentManager.findFragmentByTag("pin_verify_group") as PinVerifyDialogFragment
        dialog.requireView().findViewById<EditText>(2131428109).setText("0000")
        dialog.requireView().findViewById<Button>(2131427497).performClick()
        idle()
        assertEquals("📺 Tout", f.viewModel.selectedGroup.value)
        dialog.requireView().findViewById<EditText>(2131428109).setText("1234")
        dialog.requireView().findViewById<Button>(2131427497).performClick()
        until("News after PIN") { f.channelAdapter.currentList.map { it.id } == listOf("n1", "n2") }
    }

    /**
     * Phone mode: tapping row 1 (n2) plays it at once. The started activity, its stream URL and
     * the store's id list with index 1 are checked right away. The lastWatched stamp and the group
     * map are written later, so they are polled.
     */
    @Test fun phoneClickPlaysStampsFillsStoreAndUsesLivePlayer() {
        val (c, f) = liveTv(tv = false)
        pick(f, "News")
        until("News") { f.channelAdapter.currentList.size == 2 }
        row(f.channelList, 1).performClick()
        val started = shadowOf(c.get()).nextStartedActivity
        assertEquals(VLCPlayerActivity::class.java.name, started.component!!.className)
        assertEquals("http://127.0.0.1:9/n2.ts", started.getStringExtra("stream_url"))
        assertEquals(listOf("n1", "n2"), PlayerChannelStore.channelIds.toList())
        assertEquals(1, PlayerChannelStore.currentIndex)
        until("last watched + groups") { runBlocking { dao.getById("n2")!!.lastWatched } > 0 && PlayerChannelStore.allGroups.keys.containsAll(listOf("News", "Sport")) }
        // Changing the live_player pref to "exoplayer" makes the next playChannel start
        // PlayerActivity instead.
        prefs.edit().putString("live_player", "exoplayer").commit()
        f.playChannel(f.channelAdapter.currentList[0])
        assertEquals(PlayerActivity::class.java.name, shadowOf(c.get()).nextStartedActivity.component!!.className)
    }

    /**
     * TV mode: one click only previews, checked by draining every started activity and finding
     * none with a stream URL. A second click on the same row starts playback, and pausing the
     * activity drops the preview player.
     */
    @Test fun tvClickPreviewsDoubleClickPlaysAndPauseReleases() {
        val (c, f) = liveTv()
        row(f.channelList, 0).performClick()
        assertNotNull(f.previewPlayer)
        assertEquals(f.channelAdapter.currentList[0].name, f.previewChannelName.text)
        assertTrue(generateSequence { shadowOf(c.get()).nextStartedActivity }.none { it.hasExtra("stream_url") })
        val again = row(f.channelList, 0)
        f.channelAdapter.lastClickTime = System.currentTimeMillis() // the second click follows at once, however long the preview took
        again.performClick()
        assertEquals("http://127.0.0.1:9/${f.channelAdapter.currentList[0].id}.ts", shadowOf(c.get()).nextStartedActivity.getStringExtra("stream_url"))
        c.pause()
        assertNull(f.previewPlayer)
    }

    /**
     * Worked case: Favoris starts at 1 (n2). It becomes 2 after starring n1 and 3 after starring
     * k1 from Tout. Unstarring n2 from inside Favoris leaves 2. Index 1 of the group list is
     * Favoris because the fixed entries come first. The Favorites tab then shows the same two
     * channels.
     */
    @Test fun longPressTogglesFavouriteIntoFavoris() {
        val (c, f) = liveTv()
        pick(f, "News")
        until("News") { f.channelAdapter.currentList.size == 2 }
        val added = "⭐ " + f.getString(com.quanenor.app.R.string.added_to_favorites)
        row(f.channelList, 0).performLongClick()
        assertEquals(added, ShadowToast.getTextOfLatestToast())
        until("n1 starred") { f.channelAdapter.currentList[0].isFavorite }
        pick(f, "📺 Tout")
        until("Tout") { f.channelAdapter.currentList.any { it.id == "k1" } }
        row(f.channelList, f.channelAdapter.currentList.indexOfFirst { it.id == "k1" }).performLongClick()
        assertEquals(added, ShadowToast.getTextOfLatestToast())
        until("count 3") { f.groupAdapter.currentList.first { it.name == "⭐ Favoris" }.count == 3 }
        pick(f, "⭐ Favoris")
        until("Favoris") { f.channelAdapter.currentList.map { it.id }.sorted() == listOf("k1", "n1", "n2") }
        row(f.channelList, f.channelAdapter.currentList.indexOfFirst { it.id == "n2" }).performLongClick()
        assertEquals("⭐ " + f.getString(com.quanenor.app.R.string.removed_from_favorites), ShadowToast.getTextOfLatestToast())
        until("removed") { f.channelAdapter.currentList.map { it.id }.sorted() == listOf("k1", "n1") && f.groupAdapter.currentList[1].count == 2 }
        c.get().showTab(4)
        idle()
        val fav = shown<com.quanenor.app.presentation.favorites.FavoritesFragment>(c.get())
        until("Favorites tab") { fav.adapter?.itemCount == 2 }
    }

    /**
     * Local wall-clock time, offsetMin minutes from now, in the format the EPG JSON uses. For
     * example, -120 gives two hours ago.
     */
    private fun at(offsetMin: Int) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis() + offsetMin * 60_000L))
    /**
     * NO_WRAP keeps the encoded text on one line inside the JSON string.
     */
    private fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.NO_WRAP)
    /**
     * Kept as a field so the catch-up test can rebuild the timeshift URL from the exact start
     * string sent.
     */
    private val oldStart = at(-120)
    private fun prog(t: String, start: String, end: String) =
        """{"id":"1","title":"${b64(t)}","description":"${b64("about $t")}","start":"$start","end":"$end","channel_id":"n1"}"""
    /**
     * Three programmes on n1: one ended (from -120 to -60 min), one running now (from -30 to +30)
     * and one upcoming (from +60 to +120).
     */
    private val listings = """{"epg_listings":[${prog("Old Show", oldStart, at(-60))},${prog("Now Show", at(-30), at(30))},${prog("Next Show", at(60), at(120))}]}"""

    /**
     * Answers get_short_epg with the three listings and every other path with an empty list. It
     * returns the base URL without its trailing slash, plus a prefs edit that points the Xtream
     * settings at this server.
     */
    private fun epgServer(): Pair<String, android.content.SharedPreferences.Editor.() -> Unit> {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody(if (request.path!!.contains("get_short_epg")) listings else """{"epg_listings":[]}""")
        }
        server.start()
        val url = server.url("/").toString()
        return url.trimEnd('/') to { putString("xtream_url", url).putString("xtream_user", "u").putString("xtream_pass", "p") }
    }

    /**
     * Previewing n1 requests its short EPG by stream_id. The running programme is at index 1, so
     * its row alone carries the highlight colour and the preview's now-playing line shows its
     * title and times.
     */
    @Test fun epgOfPreviewedChannelMarksNow() {
        val (_, f) = liveTv(settings = epgServer().second)
        f.showPreview(f.channelAdapter.currentList.first { it.id == "n1" })
        until("epg") { f.epgAdapter.currentList.size == 3 }
        assertTrue(server.takeRequest().path!!.contains("stream_id=n1"))
        val now = f.epgAdapter.currentList[1] as com.quanenor.app.domain.model.EpgProgram
        assertEquals("Now Show (${now.startTime}-${now.endTime})", f.previewNowPlaying.text.toString())
        row(f.epgList, 1)
        val holder = f.epgList.findViewHolderForAdapterPosition(1) as EpgViewHolder
        assertEquals(0xFFE50914.toInt(), (holder.rowView.background as ColorDrawable).color)
    }

    /**
     * Clicking the ended programme plays it as timeshift. The path holds user, password, 60 (the
     * programme's length in minutes, from -120 to -60), the start with its space turned into a
     * colon, and the channel id. Clicking the upcoming programme only shows a toast.
     */
    @Test fun catchUpPlaysTimeshiftAndUpcomingToasts() {
        val (base, xtream) = epgServer()
        val (c, f) = liveTv(settings = xtream)
        f.showPreview(f.channelAdapter.currentList.first { it.id == "n1" })
        until("epg") { f.epgAdapter.currentList.size == 3 }
        row(f.epgList, 0).performClick()
        val started = shadowOf(c.get()).nextStartedActivity
        assertEquals("$base/timeshift/u/p/60/${oldStart.replace(" ", ":")}/n1.ts", started.getStringExtra("stream_url"))
        row(f.epgList, 2).performClick()
        assertEquals(f.getString(com.quanenor.app.R.string.program_upcoming, "Next Show"), ShadowToast.getTextOfLatestToast())
    }

    /**
     * The store fields mimic coming back from a player in which the user switched to n2. Pause
     * then resume makes the fragment select n2, switch to News and highlight that group row.
     */
    @Test fun backFromPlayerFollowsLastPlayedChannel() {
        val (c, f) = liveTv()
        PlayerChannelStore.lastPlayedChannelId = "n2"
        PlayerChannelStore.lastPlayedGroupTitle = "News"
        PlayerChannelStore.channelChangedInPlayer = true
        c.pause().resume()
        until("follow") { f.selectedChannel?.id == "n2" }
        assertEquals("News", f.viewModel.selectedGroup.value)
        assertEquals(f.groupAdapter.currentList.indexOfFirst { it.name == "News" }, f.groupAdapter.selectedPosition)
    }

    /**
     * Same return on a phone layout: the fragment follows the channel but must not build a preview
     * player.
     */
    @Test fun backFromPlayerOnPhoneBuildsNoHiddenPreview() {
        val (c, f) = liveTv(tv = false)
        PlayerChannelStore.lastPlayedChannelId = "n2"
        PlayerChannelStore.lastPlayedGroupTitle = "News"
        PlayerChannelStore.channelChangedInPlayer = true
        c.pause().resume()
        until("News") { f.channelAdapter.currentList.any { it.id == "n2" } }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) // runs the posted focus and preview step
        assertNull(f.previewPlayer)
    }

    /**
     * The view model is built on its own, and reflection swaps its channelDao for a delegate whose
     * getAllChannels waits on allGate. The initial load for all channels stays blocked while News
     * loads. Releasing the gate afterwards must not bring back x1 or change the selected group.
     */
    @Test fun slowerEarlierGroupQueryDoesNotOverwriteTheSelectedGroup() {
        val vm = LiveTvViewModel(LiveAreaTest.app)
        val real = dao
        val allGate = CompletableDeferred<Unit>()
        LiveTvViewModel::class.java.getDeclaredField("channelDao").apply { isAccessible = true }.set(vm, object : ChannelDao by real {
            override suspend fun getAllChannels() = allGate.await().let { listOf(channel("x1", "Slow All", "Other")) }
        })
        until("groups") { vm.groups.value.isNotEmpty() } // the first load selects "Toutes", held at the gate
        vm.selectGroup("News")
        until("News") { vm.channels.value.map { it.id } == listOf("n1", "n2") }
        allGate.complete(Unit)
        idle()
        assertEquals("News", vm.selectedGroup.value)
        assertEquals(listOf("n1", "n2"), vm.channels.value.map { it.id })
    }
}
