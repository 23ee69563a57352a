package com.quanenor.app.presentation.series

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import app.presentation.binding.PosterGridAdapter
import app.presentation.binding.SeriesViewModel
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.data.local.database.FavoriteEntity
import kotlinx.coroutines.launch
import app.livetv.GroupAdapter
import utils.StreamUtils

class SeriesFragment : Fragment() {

    private val viewModel: SeriesViewModel by viewModels()
    private lateinit var categoryAdapter: GroupAdapter
    private lateinit var seriesAdapter: PosterGridAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_series, container, false)
    }

    /**
     * Reselecting the current category reloads its series whenever the screen becomes visible
     * again, e.g. after returning from a detail screen. An empty category is skipped.
     */
    override fun onResume() {
        super.onResume()
        val category = viewModel.selectedCategory.value
        if (category.isNotEmpty()) {
            viewModel.selectCategory(category)
        }
        viewModel.loadCategories()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val categoriesList = view.findViewById<RecyclerView>(R.id.seriesCategoriesList)
        val seriesGrid = view.findViewById<RecyclerView>(R.id.seriesGrid)
        val titleText = view.findViewById<TextView>(R.id.seriesTitle)
        val subtitleText = view.findViewById<TextView>(R.id.seriesSubtitle)
        val progressBar = view.findViewById<ProgressBar>(R.id.seriesLoadingProgress)

        val searchInput = view.findViewById<EditText>(R.id.seriesSearchInput)
        val searchAll = view.findViewById<EditText>(R.id.seriesSearchAll)

        categoryAdapter = GroupAdapter { category, _ ->
            viewModel.selectCategory(category.categoryName)
            // After a category is picked, focus moves to the search field so the user can search
            // within it.
            searchAll.requestFocus()
        }
        categoriesList.layoutManager = LinearLayoutManager(requireContext())
        categoriesList.adapter = categoryAdapter

        seriesAdapter = PosterGridAdapter(
            onItemClick = { item ->
                val fragment = SeriesDetailFragment().apply {
                    // These keys must match the ones `SeriesDetailFragment` reads, and the item's
                    // `contentId` becomes its series id.
                    arguments = Bundle().apply {
                        putString("series_id", item.contentId)
                        putString("series_name", item.title)
                        putString("series_cover", item.imageUrl)
                        putString("series_genre", item.genre)
                        putString("series_plot", item.plot)
                    }
                }
                parentFragmentManager.beginTransaction()
                    .addToBackStack("series_detail")
                    .replace(R.id.fragment_container, fragment)
                    .commit()
            },
            onFavoriteClick = { contentId, contentType, title, posterUrl ->
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        val db = AppDatabase.getDatabase(requireContext())
                        val dao = db.channelDao()
                        // The toggle decides from the stored state rather than from what the card
                        // shows, so repeated taps alternate between add and remove.
                        val isFav = dao.isFavorite(contentId)
                        if (isFav) {
                            dao.removeFavorite(contentId)
                        } else {
                            dao.addFavorite(
                                FavoriteEntity(
                                    contentId = contentId,
                                    contentType = contentType,
                                    title = title,
                                    posterUrl = posterUrl
                                )
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        )
        // Four columns on large screens, two otherwise. A null screen size is treated as not
        // large.
        val columns = if (StreamUtils.tvMode ?: false) 4 else 2
        seriesGrid.layoutManager = GridLayoutManager(requireContext(), columns)
        seriesGrid.adapter = seriesAdapter

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This field filters the category list, while `searchAll` below searches the
                // series themselves.
                viewModel.filterCategories(s?.toString() ?: "")
            }
        })

        searchAll.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.searchAll(s?.toString() ?: "")
            }
        })

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.categories.collect { state ->
                if (state is UiState.Success) {
                    // Only successful loads replace the categories; Loading and Error keep the
                    // previous list.
                    categoryAdapter.submitList(state.data)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // `filteredSeries` is collected twice: this collector handles content and messages,
            // and the one below only toggles the progress bar.
            viewModel.filteredSeries.collect { state ->
                when (state) {
                    is UiState.Loading -> {
                        subtitleText.text = "Cargando series..."
                    }
                    is UiState.Success -> {
                        seriesAdapter.submitList(state.data)
                    }
                    is UiState.Error -> {
                        subtitleText.text = "Error: ${state.message}"
                        seriesAdapter.submitList(emptyList())
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.selectedCategory.collect { category ->
                titleText.text = category.ifEmpty { "Series" }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.filteredSeries.collect { state ->
                progressBar.visibility = if (state is UiState.Loading) View.VISIBLE else View.GONE
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.favoriteStatus.collect { statusMap ->
                seriesAdapter.updateFavorites(statusMap)
            }
        }
    }
}
