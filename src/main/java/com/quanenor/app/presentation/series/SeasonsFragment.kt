/*
 * Lists a series' seasons as Leanback rows. It asks its SeriesDetailViewModel to load the series
 * from the series_id and series_name arguments, with the other three detail fields left empty,
 * then hands rendering and item clicks to helper objects.
 */
package com.quanenor.app.presentation.series

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.leanback.app.RowsSupportFragment
import androidx.lifecycle.lifecycleScope
import app.presentation.binding.ActionDispatcher
import app.presentation.binding.SeasonsStateCollector
import app.presentation.binding.SeriesDetailViewModel
import kotlinx.coroutines.launch

class SeasonsFragment : RowsSupportFragment() {

    /**
     * The viewModels() delegate scopes this view model to this fragment instance.
     */
    val viewModel: SeriesDetailViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a series_id, nothing is loaded, collected or made clickable, so the rows stay
        // empty.
        val seriesId = arguments?.getString("series_id") ?: return
        val seriesName = arguments?.getString("series_name") ?: ""
        viewModel.loadSeriesDetail(seriesId, seriesName, "", "", "")

        // Each loaded detail becomes one row per season.
        viewLifecycleOwner.lifecycleScope.launch { SeasonsStateCollector(this@SeasonsFragment).collectState() }

        // Only `Episode` items open the episode launcher; clicks on anything else are ignored.
        onItemViewClickedListener = ActionDispatcher(0, this)
    }
}
