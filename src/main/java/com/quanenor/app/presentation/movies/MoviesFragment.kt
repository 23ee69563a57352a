/*
 * Runs a movie browser with a category list beside a poster grid, each filtered by its own search
 * field. Display state lives in MoviesViewModel, which is scoped to the fragment and so outlives
 * any single view. onViewCreated builds the adapters. It then starts separate coroutines in the
 * view lifecycle scope: one for the movie observer, one each for the count, title and progress
 * bar, and one for the category load. Those coroutines stop when the view is destroyed. onResume
 * runs after onViewCreated, so each return to the foreground reapplies a stored category and
 * reloads movies into adapters that already exist.
 */
package com.quanenor.app.presentation.movies

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.presentation.binding.ClickHandler
import app.presentation.binding.PosterGridAdapter
import com.quanenor.app.R
import app.livetv.GroupAdapter
import app.movies.countTextUpdater
import app.movies.labelTextUpdater
import app.movies.LoadCategoriesTask
import app.movies.MovieClickHandler
import app.movies.MoviesSearchWatcher
import app.movies.MoviesViewModel
import app.movies.observeMoviesLaunch
import app.movies.progressBarUpdater
import kotlinx.coroutines.launch
import utils.StreamUtils

class MoviesFragment : Fragment() {
/**
 * This is lateinit and is assigned only in onViewCreated, so reading it earlier throws
 * UninitializedPropertyAccessException.
 */
lateinit var categoryAdapter: GroupAdapter
lateinit var movieAdapter: PosterGridAdapter

/**
 * The viewModels delegate creates the model lazily on first access and keeps it for the fragment's
 * lifetime, not the view's.
 */
val viewModel: MoviesViewModel by viewModels<MoviesViewModel>()

override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
return inflater.inflate(R.layout.fragment_movies, container, false)
}

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
super.onViewCreated(view, savedInstanceState)

val rvCategories = view.findViewById<RecyclerView>(R.id.rvCategories)
val rvMovies = view.findViewById<RecyclerView>(R.id.rvMovies)
val txtMovieTitle = view.findViewById<TextView>(R.id.txtMovieTitle)
val txtMovieCount = view.findViewById<TextView>(R.id.txtMovieCount)
val progressBar = view.findViewById<ProgressBar>(R.id.movieProgressBar)
val edtCategorySearch = view.findViewById<EditText>(R.id.edtCategorySearch)
val edtMovieSearch = view.findViewById<EditText>(R.id.edtMovieSearch)

// The click handler gets the movie search field along with the fragment.
categoryAdapter = GroupAdapter(ClickHandler(this, edtMovieSearch, 2))
rvCategories.layoutManager = LinearLayoutManager(requireContext())
rvCategories.adapter = categoryAdapter

// Two handler instances of one class, told apart only by their second argument, serve as item
// click and favorite actions.
val movieClickHandler = MovieClickHandler(this, 0)
val movieFavoriteHandler = MovieClickHandler(this, 1)

movieAdapter = PosterGridAdapter(movieClickHandler, movieFavoriteHandler)
// The comparison with true treats a null tvMode like false. The grid has four columns only when
// tvMode is exactly true, otherwise two.
rvMovies.layoutManager = GridLayoutManager(
requireContext(),
if (StreamUtils.tvMode == true) 4 else 2
)
rvMovies.adapter = movieAdapter

// Each search field gets its own watcher, told apart by the second argument.
edtCategorySearch.addTextChangedListener(MoviesSearchWatcher(this, 0))
edtMovieSearch.addTextChangedListener(MoviesSearchWatcher(this, 1))

// Each collector runs in its own coroutine so none blocks the others. All of them are cancelled
// together with the view lifecycle.
viewLifecycleOwner.lifecycleScope.launch { observeMoviesLaunch() }

viewLifecycleOwner.lifecycleScope.launch { countTextUpdater(txtMovieCount) }

viewLifecycleOwner.lifecycleScope.launch { labelTextUpdater(txtMovieTitle) }

viewLifecycleOwner.lifecycleScope.launch { progressBarUpdater(progressBar) }

// The category load starts after the observers, so they are already collecting when it runs.
viewLifecycleOwner.lifecycleScope.launch(block = LoadCategoriesTask(this))
}

override fun onResume() {
super.onResume()

// A category is reapplied only when it is non-empty, but loadMovies runs on every resume.
val initialCategory = viewModel.categoryState.value
if (initialCategory.length > 0) {
viewModel.selectCategory(initialCategory)
}
viewModel.loadMovies()
}
}
