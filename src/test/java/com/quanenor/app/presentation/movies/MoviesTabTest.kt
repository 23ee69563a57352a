/*
 * Tests the movies tab on a wide screen through the shared MainActivity set-up: the category list
 * with counts, hiding and ordering, the poster grid, both search boxes, long-press favourites, and
 * the detail screen's favourite and play buttons. openMovies seeds four movies and one live
 * channel, hides the Hidden group and puts Drama first before opening tab 2, so every test starts
 * from the same grid.
 */
package com.quanenor.app.presentation.movies

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.livetv.GroupAdapter
import app.livetv.GroupWithCount
import app.presentation.binding.PosterGridAdapter
import com.quanenor.app.R
import com.quanenor.app.domain.model.Movie
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h600dp")
class MoviesTabTest : MediaTabTestSupport() {

    private fun openMovies(): MoviesFragment {
        insert(row("vod_1", "Alpha", "Action", "MOVIE"), row("vod_2", "| FR | 12 Matrix", "Action", "MOVIE"),
            row("vod_3", "Gamma", "Drama", "MOVIE"), row("vod_4", "Secret", "Hidden", "MOVIE"), row("live_1", "News", "News", "LIVE"))
        prefs.edit().putStringSet("hidden_categories", setOf("Hidden")).putString("category_order", "Drama").commit()
        activity.showTab(2)
        idle()
        val f = shown() as MoviesFragment
        waitFor { f.movieAdapter.itemCount == 4 }
        return f
    }

    /**
     * The adapter list is cast to Movie so titles can be compared after filtering.
     */
    private fun names(f: MoviesFragment) = (f.movieAdapter.currentList as List<Movie>).map { it.name }

    @Test
    fun categoriesGridAndSearch() {
        val f = openMovies()
        // Worked counts: Tout is 3 because Secret's group is hidden and the live channel is not a
        // movie. Drama comes before Action because of category_order, and Action holds two movies.
        val expected = listOf("\uD83C\uDFAC Tout(3)", "\u2B50 Favoris(0)", "\uD83D\uDD70 Récents(0)", "Drama(1)", "Action(2)")
        waitFor { f.categoryAdapter.currentList.map { "${it.name}(${it.count})" } == expected }

        // Row 4 is Action: three fixed entries, then Drama, then Action.
        f.requireView().findViewById<RecyclerView>(R.id.rvCategories).item(4).performClick()
        waitFor { f.movieAdapter.itemCount == 2 }
        assertEquals("Action", f.requireView().findViewById<TextView>(R.id.txtMovieTitle).text)
        // The title "| FR | 12 Matrix" is shown as "Matrix", so the leading tags and number are
        // stripped for display.
        assertEquals("Matrix", f.requireView().findViewById<RecyclerView>(R.id.rvMovies).item(1).findViewById<TextView>(R.id.tvSeriesName).text)

        f.requireView().findViewById<EditText>(R.id.edtMovieSearch).setText("gam")
        waitFor { names(f) == listOf("Gamma") }
        f.requireView().findViewById<EditText>(R.id.edtCategorySearch).setText("dra")
        // The category filter "dra" keeps the three fixed entries plus Drama, which makes 4.
        waitFor { f.categoryAdapter.currentList.size == 4 }
    }

    @Test
    fun longPressTogglesFavouriteWithToast() {
        val f = openMovies()
        f.requireView().findViewById<RecyclerView>(R.id.rvMovies).item(0).performLongClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("\u2b50 " + activity.getString(R.string.detail_toast_added), ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { dao().getById("vod_1")!!.isFavorite })
        waitFor { f.categoryAdapter.currentList.contains(GroupWithCount("\u2B50 Favoris", 1)) }
    }

    @Test
    fun tapOpensDetailThatTogglesFavouriteAndPlays() {
        val f = openMovies()
        f.requireView().findViewById<RecyclerView>(R.id.rvMovies).item(0).performClick()
        idle()
        val detail = shown() as MovieDetailFragment
        val v = detail.requireView()
        assertEquals("Alpha", v.findViewById<TextView>(R.id.txtDetailTitle).text)
        assertEquals("Action", v.findViewById<TextView>(R.id.txtDetailGenre).text)
        assertEquals("Format: MP4", v.findViewById<TextView>(R.id.txtDetailFormat).text)
        waitFor { runBlocking { dao().getById("vod_1")!!.lastWatched > 0 } }

        val fav = v.findViewById<TextView>(R.id.btnFavorite)
        waitFor { fav.text == activity.getString(R.string.detail_favorite_add) }
        fav.performClick()
        waitFor { fav.text == activity.getString(R.string.detail_favorite_remove) }
        assertEquals(activity.getString(R.string.detail_toast_added), ShadowToast.getTextOfLatestToast())
        assertTrue(runBlocking { dao().getById("vod_1")!!.isFavorite })

        v.findViewById<TextView>(R.id.btnPlay).performClick()
        assertEquals("http://media/vod_1.mkv", startedStreamUrl())
        activity.supportFragmentManager.popBackStackImmediate()
        assertTrue(shown() is MoviesFragment)
    }
}
