package com.quanenor.app.presentation.series

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.presentation.binding.ClickActionListener
import app.presentation.binding.CollectSeriesCoroutine
import app.presentation.binding.ContentAdapter
import app.presentation.binding.DetailLoadObserver
import app.presentation.binding.EpisodeClickHandler
import app.presentation.binding.FavoriteStateLoader
import app.presentation.binding.SeasonEpisodesListener
import app.presentation.binding.SeriesDetailViewModel
import coil.load
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SeriesDetailFragment : Fragment() {

    val viewModel: SeriesDetailViewModel by viewModels()
    private var loadCount = 0
    /**
     * Index of the season tab whose episodes are shown; kept while the view is rebuilt.
     */
    var selectedSeason = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_detail_series, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The series id is required. Without it, the layout stays empty and no load is started.
        val seriesId = arguments?.getString("series_id") ?: return
        val seriesName = arguments?.getString("series_name") ?: ""
        val seriesCover = arguments?.getString("series_cover") ?: ""
        val seriesGenre = arguments?.getString("series_genre") ?: ""
        val seriesPlot = arguments?.getString("series_plot") ?: ""

        val posterImage = view.findViewById<ImageView>(R.id.detailPoster)
        val titleText = view.findViewById<TextView>(R.id.detailTitle)
        val genreText = view.findViewById<TextView>(R.id.detailGenre)
        val plotText = view.findViewById<TextView>(R.id.detailPlot)
        val actionsLayout = view.findViewById<LinearLayout>(R.id.detailActions)
        val episodesList = view.findViewById<RecyclerView>(R.id.episodesList)
        val favBtn = view.findViewById<TextView>(R.id.detailFavBtn)
        val seasonTabs = view.findViewById<LinearLayout>(R.id.seasonTabs)

        val progressBar = view.findViewById<ProgressBar>(R.id.seriesLoadingProgress)

        // Argument values are shown at once. A successful load later replaces the genre, plot and
        // poster, but not the title.
        titleText.text = seriesName
        genreText.text = seriesGenre
        plotText.text = seriesPlot

        if (seriesCover.isNotEmpty()) {
            posterImage.load(seriesCover)
        }

        // --- Favorite button setup ---
        val favDao = AppDatabase.getInstance(requireContext()).channelDao()
        // Favorites for a series are keyed as "series_<id>", e.g. id 42 gives "series_42"; rows
        // stored under the bare id are found too.
        val favContentId = "series_$seriesId"
        // Shared between the initial check and the toggle button
        val isFavorite = Ref.BooleanRef()

        // The stored state is read off the main thread, and the button label is switched back on
        // Main.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO, block = FavoriteStateLoader(favBtn, favDao, this, favContentId, seriesId, isFavorite))
        favBtn.setOnClickListener(ClickActionListener(this, favDao, favContentId, seriesId, isFavorite, favBtn))

        val episodeContentPrefix = "series_$seriesId"
        val adapter = ContentAdapter(EpisodeClickHandler(this, seriesName, episodeContentPrefix))
        episodesList.layoutManager = LinearLayoutManager(requireContext())
        episodesList.adapter = adapter

        // Show loading indicator while fetching series detail
        progressBar.visibility = View.VISIBLE

        // Called on every view creation, so returning to this screen reloads the detail.
        viewModel.loadSeriesDetail(seriesId, seriesName, seriesCover, seriesGenre, seriesPlot)

        // Each loaded detail rebuilds the season tabs and shows the selected season's episodes.
        viewLifecycleOwner.lifecycleScope.launch(block = CollectSeriesCoroutine(this, progressBar, plotText, genreText, posterImage, seasonTabs, SeasonEpisodesListener(adapter)))
        viewLifecycleOwner.lifecycleScope.launch { DetailLoadObserver(this@SeriesDetailFragment).observe() }

        // Safety timeout: if still loading after 30s, show error
        viewLifecycleOwner.lifecycleScope.launch {
            // After 30 s, the UI changes only if no detail has arrived yet. The load itself keeps
            // running, and a later success still fills the screen.
            delay(30_000L)
            if (viewModel.detail.value == null) {
                // This coroutine is scoped to the view lifecycle, so the view still exists
                // whenever this line runs.
                requireView().findViewById<ProgressBar>(R.id.seriesLoadingProgress).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.detailPlot).text =
                    "La carga del contenido está tardando más de lo esperado. Por favor, intenta de nuevo más tarde."
            }
        }
    }
}
