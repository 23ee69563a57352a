package com.quanenor.app.presentation.series

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.lifecycle.lifecycleScope
import app.presentation.binding.SeriesDetailViewModel
import app.classify.PlayerLauncher
import kotlinx.coroutines.launch

class SeasonsFragment : RowsSupportFragment() {

    private val viewModel: SeriesDetailViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a series id, nothing is loaded and no click listener is set.
        val seriesId = arguments?.getString("series_id") ?: return
        val seriesName = arguments?.getString("series_name") ?: ""
        // Only the id and name are known here, so cover, genre and plot are passed as empty
        // strings.
        viewModel.loadSeriesDetail(seriesId, seriesName, "", "", "")

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { state ->
                when (state) {
                    is UiState.Loading -> {}
                    is UiState.Success -> {
                        (adapter as? ArrayObjectAdapter)?.clear()
                    }
                    is UiState.Error -> { }
                }
            }
        }

        // Only `Episode` items start playback; clicks on anything else are ignored.
        setOnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            when (item) {
                is Episode -> {
                    PlayerLauncher.playStream(
                        context = requireContext(),
                        url = item.url,
                        title = item.name
                    )
                }
            }
        }
    }
}
