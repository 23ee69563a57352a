/*
 * Robolectric tests for the search screen, built on the shared LiveAreaTest helpers. Setup resets
 * that shared state and inserts three channels whose names all contain "Star": one with the
 * helper's default type, one MOVIE and one SERIES. Each test starts the main activity on tab 5,
 * types into the search field and polls the ids in the result adapter. The tests check that
 * results arrive only after a delay, that the movie chip narrows them, that a query with no match
 * shows the empty state, and what clicking a live row or a movie row does.
 */
package com.quanenor.app.presentation.search

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.livetv.ChannelAdapter
import com.quanenor.app.R
import com.quanenor.app.presentation.LiveAreaTest
import com.quanenor.app.presentation.LiveAreaTest.channel
import com.quanenor.app.presentation.LiveAreaTest.idle
import com.quanenor.app.presentation.LiveAreaTest.insert
import com.quanenor.app.presentation.LiveAreaTest.row
import com.quanenor.app.presentation.LiveAreaTest.shown
import com.quanenor.app.presentation.LiveAreaTest.start
import com.quanenor.app.presentation.LiveAreaTest.until
import com.quanenor.app.presentation.movies.MovieDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    @Before fun setUp() {
        // Resets first, so rows or screens left by an earlier test cannot show up among this
        // test's results.
        LiveAreaTest.reset()
        insert(channel("l", "Star News", "News"), channel("m", "Star Film", "Films", "MOVIE"), channel("s", "Star Show", "Shows", "SERIES"))
    }

    /**
     * Reads the list last submitted to the adapter rather than the bound rows, so it reflects
     * filtering before any layout pass.
     */
    private fun ids(list: RecyclerView) = (list.adapter as ChannelAdapter).currentList.map { it.id }

    @Test fun debouncedSearchWithChipsAndNoMatch() {
        val v = shown<SearchFragment>(start(5).get()).requireView()
        val list = v.findViewById<RecyclerView>(R.id.searchResultsRecycler)
        v.findViewById<EditText>(R.id.searchInput).setText("star")
        // One idle pass is not enough: the list is still empty, because the search has not run
        // yet. The until call then polls for the results. They are expected as m, l, s, not in
        // insertion order.
        idle()
        assertEquals(emptyList<String>(), ids(list))
        until("results") { ids(list) == listOf("m", "l", "s") }
        // The movie chip keeps only the MOVIE-type row, "m".
        v.findViewById<View>(R.id.filterMovies).performClick()
        until("movies only") { ids(list) == listOf("m") }
        // No name contains "zzz", so the empty-state layout must become visible and the list must
        // be hidden.
        v.findViewById<EditText>(R.id.searchInput).setText("zzz")
        until("empty state") { v.findViewById<LinearLayout>(R.id.searchEmptyState).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
    }

    /**
     * Shared start for the click tests. It returns the controller so a test can read intents
     * started from the activity, and it waits only for the count of three results, not for their
     * order.
     */
    private fun results(): Pair<org.robolectric.android.controller.ActivityController<com.quanenor.app.MainActivity>, RecyclerView> {
        val c = start(5)
        val v = shown<SearchFragment>(c.get()).requireView()
        val list = v.findViewById<RecyclerView>(R.id.searchResultsRecycler)
        v.findViewById<EditText>(R.id.searchInput).setText("star")
        until("results") { ids(list).size == 3 }
        return c to list
    }

    @Test fun liveResultPlaysAndMovieOpensDetail() {
        val (c, list) = results()
        // With the order m, l, s, row 1 is the live channel "l". Clicking it starts an activity
        // whose stream_url extra is that channel's stream URL.
        row(list, 1).performClick()
        assertEquals("http://127.0.0.1:9/l.ts", shadowOf(c.get()).nextStartedActivity.getStringExtra("stream_url"))
        // Row 0 is the MOVIE channel. Clicking it opens MovieDetailFragment, with the name passed
        // under movie_name.
        row(list, 0).performClick()
        idle()
        assertEquals("Star Film", shown<MovieDetailFragment>(c.get()).requireArguments().getString("movie_name"))
    }
}
