/*
 * Robolectric tests of the series tab, the series detail screen and the leanback SeasonsFragment,
 * run on a 960x600dp configuration. They use MediaTabTestSupport for the database, the mock
 * server, idle/waitFor polling and grid item access. seriesInfo sets the server's body for
 * series-info requests, and null leaves them unanswered. openSeries seeds two series and one movie
 * and opens tab 3, and openDark then clicks the first grid item to reach SeriesDetailFragment. The
 * tests cover category counts, category and search filters, favourites, season tabs, episode
 * playback, the path from search to detail, and missing, malformed or unanswered series data.
 */
package com.quanenor.app.presentation.series

import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.recyclerview.widget.RecyclerView
import app.presentation.binding.ContentAdapter
import com.quanenor.app.R
import com.quanenor.app.domain.model.Episode
import com.quanenor.app.domain.model.Serie
import com.quanenor.app.presentation.movies.MediaTabTestSupport
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h600dp")
class SeriesTabTest : MediaTabTestSupport() {

    /**
     * Season "2" comes before "1" in this JSON, yet the tests expect season 1's tab first and its
     * two episodes shown at the start. The detail screen therefore orders seasons by number, not
     * by JSON order.
     */
    private val twoSeasons = """{"info":{"name":"Dark","plot":"Time travel","genre":"Drama","cover":""},
        "episodes":{"2":[{"id":"202","episode_num":1,"title":"Sic Mundus","container_extension":"mkv"}],
        "1":[{"id":"101","episode_num":1,"title":"Secrets","container_extension":"mkv"},{"id":"102","episode_num":2,"title":"Lies","container_extension":"mkv"}]}}"""

    private fun openSeries(): SeriesFragment {
        // The grid displays the first name as just "Dark", and the server is asked for series_id
        // "10". So both the displayed name and the requested id are derived from these raw values.
        // The MOVIE row must not count toward the series grid.
        insert(row("series_10", "| DE | 0765 Dark", "Drama", "SERIES"), row("series_11", "Office", "Comedy", "SERIES"),
            row("vod_1", "Movie", "Action", "MOVIE"))
        activity.showTab(3)
        idle()
        val f = shown() as SeriesFragment
        // Two items means only the SERIES rows made it into the grid.
        waitFor { f.seriesAdapter.itemCount == 2 }
        return f
    }

    private fun names(f: SeriesFragment) = (f.seriesAdapter.currentList as List<Serie>).map { it.name }

    private fun openDark(): SeriesDetailFragment {
        val f = openSeries()
        // Names sort as Dark, Office, so item 0 is Dark.
        f.requireView().findViewById<RecyclerView>(R.id.seriesGrid).item(0).performClick()
        idle()
        return shown() as SeriesDetailFragment
    }

    @Test
    fun categoriesGridSearchAndFavourite() {
        val f = openSeries()
        // Three fixed entries come first: all series (2), favourites (0) and recents (0). The
        // genre groups follow alphabetically, each with its count.
        val expected = listOf("\uD83D\uDCFA Tout(2)", "\u2B50 Favoris(0)", "\uD83D\uDD70 Récents(0)", "Comedy(1)", "Drama(1)")
        waitFor { f.categoryAdapter.currentList.map { "${it.name}(${it.count})" } == expected }
        assertEquals(listOf("Dark", "Office"), names(f))

        // Index 3 is the first genre entry after the three fixed ones, Comedy, which narrows the
        // grid to Office.
        f.requireView().findViewById<RecyclerView>(R.id.seriesCategoriesList).item(3).performClick()
        waitFor { names(f) == listOf("Office") }
        // Typing "dar" while Comedy is selected still finds Dark, a Drama series. This field
        // searches all series, not just the selected category.
        f.requireView().findViewById<EditText>(R.id.seriesSearchAll).setText("dar")
        waitFor { names(f) == listOf("Dark") }

        // A long press marks the series as a favourite. The toast and the stored isFavorite flag
        // both confirm it.
        f.requireView().findViewById<RecyclerView>(R.id.seriesGrid).item(0).performLongClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("\u2B50 " + activity.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { dao().getById("series_10")!!.isFavorite })
    }

    @Test
    fun detailShowsSeasonsPlaysEpisodesAndTogglesFavourite() {
        seriesInfo = twoSeasons
        val d = openDark()
        // Opening the detail screen stamps lastWatched on the series row, and the test waits for
        // that write before reading the views.
        waitFor { runBlocking { dao().getById("series_10")!!.lastWatched > 0 } }
        val v = d.requireView()
        val tabs = v.findViewById<LinearLayout>(R.id.seasonTabs)
        val episodes = v.findViewById<RecyclerView>(R.id.episodesList)
        waitFor { tabs.childCount == 2 }
        assertEquals("Dark", v.findViewById<TextView>(R.id.detailTitle).text)
        assertEquals("Time travel", v.findViewById<TextView>(R.id.detailPlot).text)
        assertEquals(listOf("Secrets", "Lies"), ((episodes.adapter as ContentAdapter).currentList as List<Episode>).map { it.title })

        // Tab index 1 is season 2. Its only episode, 202, is shown as E1, and playing it builds a
        // stream path from the episode id and its container_extension.
        tabs.getChildAt(1).performClick()
        waitFor { (episodes.adapter as ContentAdapter).itemCount == 1 }
        assertEquals("E1", episodes.item(0).findViewById<TextView>(R.id.episode_number).text)
        episodes.item(0).performClick()
        assertTrue(startedStreamUrl()!!.endsWith("/series/u/p/202.mkv"))

        val fav = v.findViewById<TextView>(R.id.detailFavBtn)
        // Dark is not a favourite in this test, so the button starts in its add state and switches
        // after one click.
        waitFor { fav.text == activity.getString(R.string.add_to_favorites) }
        fav.performClick()
        waitFor { fav.text == activity.getString(R.string.remove_from_favorites) }
        assertEquals(activity.getString(R.string.added_to_favorites), ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { dao().getById("series_10")!!.isFavorite })
    }

    @Test
    fun searchResultOpensTheSeriesWithItsSeasons() {
        seriesInfo = twoSeasons
        openSeries()
        activity.showTab(5)
        idle()
        val v = shown()!!.requireView()
        v.findViewById<EditText>(R.id.searchInput).setText("dar")
        // Advances the paused main looper by 300 ms so the search's delayed query runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val results = v.findViewById<RecyclerView>(R.id.searchResultsRecycler)
        waitFor { results.adapter!!.itemCount == 1 }
        results.item(0).performClick()
        idle()
        val d = shown() as SeriesDetailFragment
        waitFor { d.requireView().findViewById<LinearLayout>(R.id.seasonTabs).childCount == 2 }
        // Drains the recorded requests with no wait. The sequence ends at the first null, and
        // first{} picks the series-info call.
        val asked = generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS)?.requestUrl }
        assertEquals("10", asked.first { it.queryParameter("action") == "get_series_info" }.queryParameter("series_id"))
        assertEquals("Time travel", d.requireView().findViewById<TextView>(R.id.detailPlot).text)
        assertEquals(2, d.requireView().findViewById<RecyclerView>(R.id.episodesList).adapter!!.itemCount)
    }

    @Test
    fun seriesWithoutDataShowsNoEpisodes() {
        // An array instead of the expected object gives one tab holding the no-episodes text, a
        // fallback plot, and an error toast that begins with the error_loading_seasons text
        // formatted with an empty argument.
        seriesInfo = "[]"
        val v = openDark().requireView()
        val tabs = v.findViewById<LinearLayout>(R.id.seasonTabs)
        waitFor { tabs.childCount == 1 }
        assertEquals(activity.getString(R.string.no_episodes_found), (tabs.getChildAt(0) as TextView).text)
        assertEquals("Aucun detail disponible", v.findViewById<TextView>(R.id.detailPlot).text)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error_loading_seasons, "")))
    }

    @Test
    fun episodeWhoseNumberIsAnArrayIsListedWithNumberZero() {
        // An array where episode_num should be a number does not drop the episode: it is listed
        // with number 0.
        seriesInfo = """{"info":{"name":"Dark"},"episodes":{"1":[{"id":"101","episode_num":[],"title":"Secrets"}]}}"""
        val episodes = openDark().requireView().findViewById<RecyclerView>(R.id.episodesList)
        waitFor { (episodes.adapter as ContentAdapter).itemCount == 1 }
        assertEquals("E0", episodes.item(0).findViewById<TextView>(R.id.episode_number).text)
    }

    @Test
    fun unansweredServerShowsTheTimeoutMessage() {
        seriesInfo = null
        val v = openDark().requireView()
        // With no reply at all, moving the looper clock 31 s ahead lets the loading timeout fire,
        // and the plot shows the timeout message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(v.findViewById<TextView>(R.id.detailPlot).text.startsWith("La carga del contenido"))
    }

    @Test
    fun seasonsFragmentRowsOpenTheEpisodeLauncher() {
        seriesInfo = twoSeasons
        // Built directly with the two arguments SeasonsFragment reads, and placed in the main
        // container without going through the series grid.
        val seasons = SeasonsFragment().apply { arguments = Bundle().apply { putString("series_id", "10"); putString("series_name", "Dark") } }
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, seasons).commit()
        waitFor { (seasons.adapter?.size() ?: 0) == 2 }
        val season1 = seasons.adapter!!.get(0) as ListRow
        assertEquals("Saison 1", season1.headerItem.name)
        // Index 1 in the season 1 row is episode 102, "Lies".
        val episode = (season1.adapter as ObjectAdapter).get(1) as Episode
        // Calls the click listener directly, with null view holders, so no row binding is needed.
        seasons.onItemViewClickedListener.onItemClicked(null, episode, null, season1)
        idle()
        assertTrue(startedStreamUrl()!!.endsWith("/series/u/p/102.mkv"))
        // Starting playback leaves SeasonsFragment as the shown screen.
        assertTrue(shown() is SeasonsFragment)
    }
}
