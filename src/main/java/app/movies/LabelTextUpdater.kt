/*
 * Forwards each category value to a SeriesTitleCollector that updates the TextView.
 */
package app.movies

import android.widget.TextView
import com.quanenor.app.presentation.movies.MoviesFragment
import app.presentation.binding.SeriesTitleCollector

suspend fun MoviesFragment.labelTextUpdater(textView: TextView) {
    viewModel.category.collect(SeriesTitleCollector(textView, 1))
}
