/*
 * Forwards each viewModel.movies value to a MediaListCollector bound to the TextView.
 */
package app.movies

import android.widget.TextView
import com.quanenor.app.presentation.movies.MoviesFragment
import app.presentation.binding.MediaListCollector

suspend fun MoviesFragment.countTextUpdater(textView: TextView) {
    viewModel.movies.collect(MediaListCollector(this, textView, 1))
}
