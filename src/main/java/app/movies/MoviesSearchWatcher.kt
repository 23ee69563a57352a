/*
 * Handles search-box edits in two modes, and only afterTextChanged does any work. Mode 0 filters
 * the category list in memory: a blank query restores lastValue. Otherwise it keeps the three
 * pinned entries plus the categories whose names contain the query, ignoring case. Any other mode
 * searches movies in the database: a blank query reloads the current category through
 * selectCategory. Otherwise searchMoviesTask runs in the view model's scope.
 */
package app.movies

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.viewModelScope
import com.quanenor.app.presentation.movies.MoviesFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

class MoviesSearchWatcher(private val fragment: MoviesFragment, private val mode: Int) : TextWatcher {
    /**
     * Only set in modes other than 0; kept so the next non-blank query can cancel it.
     */
    private var searchJob: Job? = null

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            0 -> {
                val viewModel = fragment.viewModel
                val query = editable?.toString() ?: ""
                if (query.isBlank()) {
                    viewModel.allMovies.value = viewModel.lastValue
                } else {
                    // Locale.ROOT makes the lowercasing independent of the device locale, so the
                    // same query matches the same names everywhere.
                    val lowerQuery = query.lowercase(Locale.ROOT)
                    // The pinned entries stay visible whatever the query is
                    viewModel.allMovies.value = viewModel.lastValue.filter { category ->
                        category.name == "\uD83C\uDFAC Tout" ||
                            category.name == "\u2B50 Favoris" ||
                            category.name == "\uD83D\uDD70 R\u00e9cents" ||
                            category.name.lowercase(Locale.ROOT).contains(lowerQuery)
                    }
                }
            }
            else -> {
                val viewModel = fragment.viewModel
                val query = editable?.toString() ?: ""
                if (query.isBlank()) {
                    // A cleared query shows the current category's movies again instead of the
                    // last search results.
                    viewModel.selectCategory(viewModel.categoryState.value)
                } else {
                    // The IO dispatcher keeps the database search off the main thread. A newer
                    // query cancels the search still running.
                    searchJob?.cancel()
                    searchJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.searchMoviesTask(query)
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        when (mode) {
            0 -> {
            }
            else -> {
            }
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        when (mode) {
            0 -> {
            }
            else -> {
            }
        }
    }
}
