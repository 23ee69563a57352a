/*
 * Tests FavoritesFragment on tab 4 with channels seeded straight into Room. Without favourites the
 * empty message shows and the grid is hidden; with favourites of more than one content type the
 * grid lists them, a tap starts playback and records a watch time, and a long press removes the
 * favourite.
 */
package com.quanenor.app.presentation.favorites

import android.view.View
import com.quanenor.app.presentation.LiveAreaTest
import com.quanenor.app.presentation.LiveAreaTest.channel
import com.quanenor.app.presentation.LiveAreaTest.dao
import com.quanenor.app.presentation.LiveAreaTest.insert
import com.quanenor.app.presentation.LiveAreaTest.row
import com.quanenor.app.presentation.LiveAreaTest.shown
import com.quanenor.app.presentation.LiveAreaTest.start
import com.quanenor.app.presentation.LiveAreaTest.until
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FavoritesFragmentTest {
    /**
     * Clears the shared static state so data from a previous test cannot appear.
     */
    @Before fun setUp() = LiveAreaTest.reset()

    @Test fun emptyStateWithoutFavorites() {
        // The only channel is not a favourite, so the fragment must take the empty path.
        insert(channel("a", "A", "News"))
        val f = shown<FavoritesFragment>(start(4).get())
        until("empty state") { f.emptyMessage.visibility == View.VISIBLE }
        assertEquals(View.GONE, f.favGrid.visibility)
    }

    @Test fun gridTapPlaysAndLongPressRemoves() {
        // A live and a movie favourite plus one non-favourite; both content types must appear in
        // the grid.
        insert(channel("a", "A", "News", fav = true), channel("m", "Film", "Films", "MOVIE", fav = true), channel("b", "B", "News"))
        val c = start(4)
        val f = shown<FavoritesFragment>(c.get())
        // Two rows: "b" is not a favourite and is left out.
        until("grid") { f.adapter?.itemCount == 2 }
        assertEquals("Favorites (2)", f.statusText.text.toString())
        row(f.favGrid, 0).performClick()
        // The tap starts the player with the URL the channel helper built from id "a".
        assertEquals("http://127.0.0.1:9/a.ts", shadowOf(c.get()).nextStartedActivity.getStringExtra("stream_url"))
        // The watch time is written asynchronously after the tap, so the test polls the DAO.
        until("last watched") { runBlocking { dao.getById("a")!!.lastWatched } > 0 }
        // Long press on the second row, the movie "m", removes it from favourites.
        row(f.favGrid, 1).performLongClick()
        until("removed") { f.adapter?.itemCount == 1 }
        // The database flag is cleared, not just the row hidden.
        assertEquals(false, runBlocking { dao.getById("m")!!.isFavorite })
        assertEquals(f.getString(com.quanenor.app.R.string.item_removed_from_fav), ShadowToast.getTextOfLatestToast())
    }
}
