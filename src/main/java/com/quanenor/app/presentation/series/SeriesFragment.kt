/*
 * Lets the user browse series by category, with a category list, a poster grid for the chosen
 * category, a title, a subtitle, a loading spinner and two search boxes. SeriesViewModel holds the
 * data. onViewCreated creates both adapters and both text watchers, then starts five helper
 * coroutines on the view lifecycle scope, each given this fragment. onResume runs after
 * onViewCreated, so those coroutines are already running when it reloads the categories and
 * re-selects the current category. This makes returning to the screen refresh both lists.
 */
package com.quanenor.app.presentation.series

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
import app.presentation.binding.CategoryListCollector
import app.presentation.binding.ClickHandler
import app.presentation.binding.FavoriteStatusCollector
import app.presentation.binding.PosterGridAdapter
import app.presentation.binding.SeriesClickHandler
import app.presentation.binding.SeriesListObserver
import app.presentation.binding.SeriesProgressObserver
import app.presentation.binding.SeriesTextWatcher
import app.presentation.binding.SeriesTitleObserver
import app.presentation.binding.SeriesViewModel
import com.quanenor.app.R
import kotlinx.coroutines.launch
import app.livetv.GroupAdapter
import utils.StreamUtils

class SeriesFragment : Fragment() {

    /**
     * Scoped to the fragment rather than its view, so selectedCategory survives the view being
     * destroyed and rebuilt.
     */
    val viewModel: SeriesViewModel by viewModels()
    /**
     * Both adapters are assigned in onViewCreated, and reading either before then throws.
     */
    lateinit var categoryAdapter: GroupAdapter
    lateinit var seriesAdapter: PosterGridAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_series, container, false)
    }

    override fun onResume() {
        super.onResume()
        // An empty value means no category has been chosen yet, so re-selection is skipped, while
        // a chosen category such as "Drama" is selected again to reload its series.
        val category = viewModel.selectedCategory.value
        if (category.isNotEmpty()) {
            viewModel.selectCategory(category)
        }
        // This runs on every resume, including the first one after the view is created.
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

        categoryAdapter = GroupAdapter(ClickHandler(this, searchAll, 0))
        categoriesList.layoutManager = LinearLayoutManager(requireContext())
        categoriesList.adapter = categoryAdapter

        seriesAdapter = PosterGridAdapter(SeriesClickHandler(this, 0), SeriesClickHandler(this, 1))
        // A null tvMode counts as false, so only an explicit true gives 4 columns and everything
        // else gives 2.
        val columns = if (StreamUtils.tvMode ?: false) 4 else 2
        seriesGrid.layoutManager = GridLayoutManager(requireContext(), columns)
        seriesGrid.adapter = seriesAdapter

        // searchInput filters the category list, while searchAll searches the series themselves.
        searchInput.addTextChangedListener(SeriesTextWatcher(this, 0))
        searchAll.addTextChangedListener(SeriesTextWatcher(this, 1))

        // The view lifecycle scope cancels these coroutines when the view is destroyed, and a
        // rebuilt view launches fresh ones.
        viewLifecycleOwner.lifecycleScope.launch { CategoryListCollector(this@SeriesFragment).collect() }
        viewLifecycleOwner.lifecycleScope.launch { SeriesListObserver(this@SeriesFragment, subtitleText).observe() }
        viewLifecycleOwner.lifecycleScope.launch { SeriesTitleObserver(this@SeriesFragment, titleText).observe() }
        viewLifecycleOwner.lifecycleScope.launch { SeriesProgressObserver(this@SeriesFragment, progressBar).observe() }
        viewLifecycleOwner.lifecycleScope.launch { FavoriteStatusCollector(this@SeriesFragment).collect() }
    }
}
