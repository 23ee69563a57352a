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
import app.presentation.binding.ContentAdapter
import app.presentation.binding.SeriesDetailViewModel
import app.classify.PlayerLauncher
import coil.load
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesDetailFragment : Fragment() {

    private val viewModel: SeriesDetailViewModel by viewModels()
    private var loadCount = 0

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
        val db = AppDatabase.getDatabase(requireContext())
        val favDao = db.channelDao()
        // Favorites for a series are keyed as "series_<id>", e.g. id 42 gives "series_42".
        val favContentId = "series_$seriesId"
        // Shared between the initial check and the toggle button
        var isFavorite = false

        // The stored state is read off the main thread, and the button label is switched back on
        // Main.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            isFavorite = favDao.isFavorite(favContentId)
            withContext(Dispatchers.Main) {
                favBtn.text = if (isFavorite) "★ Favorito" else "☆ Favorito"
            }
        }
        // The toggle relies on the local `isFavorite`, which the launch above sets once the
        // initial read completes.
        favBtn.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch {
                if (isFavorite) {
                    favDao.removeFavorite(favContentId)
                    favBtn.text = "☆ Favorito"
                } else {
                    favDao.addFavorite(
                        com.quanenor.app.data.local.database.FavoriteEntity(
                            contentId = favContentId,
                            contentType = "SERIES",
                            title = seriesName,
                            posterUrl = seriesCover
                        )
                    )
                    favBtn.text = "★ Favorito"
                }
                // The flag flips only after the database write returns, so a failed write leaves
                // it unchanged.
                isFavorite = !isFavorite
            }
        }

        val episodeContentPrefix = "series_$seriesId"
        val adapter = ContentAdapter { episode ->
            PlayerLauncher.playStream(
                context = requireContext(),
                url = episode.url,
                title = seriesName,
                contentId = "${episodeContentPrefix}_${episode.season}_${episode.episodeNum}",
                showControls = false
            )
        }
        episodesList.layoutManager = LinearLayoutManager(requireContext())
        episodesList.adapter = adapter

        // Show loading indicator while fetching series detail
        progressBar.visibility = View.VISIBLE

        // Called on every view creation, so returning to this screen reloads the detail.
        viewModel.loadSeriesDetail(seriesId, seriesName, seriesCover, seriesGenre, seriesPlot)

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect { state ->
                when (state) {
                    is UiState.Loading -> {
                        progressBar.visibility = View.VISIBLE
                    }
                    is UiState.Success -> {
                        progressBar.visibility = View.GONE
                        val detail = state.data
                        // The poster set from the arguments is kept when the loaded detail has
                        // none.
                        detail.poster?.let { posterImage.load(it) }
                        genreText.text = detail.genre
                        plotText.text = detail.plot
                        actionsLayout.visibility = View.VISIBLE

                        // All seasons are flattened into one list in season order, and each row's
                        // subtitle shows its season number.
                        val allEpisodes = detail.seasons.flatMap { season ->
                            season.episodes.map { episode ->
                                ContentItem(
                                    title = episode.title,
                                    subtitle = "Temporada ${season.seasonNum}",
                                    imageUrl = episode.poster,
                                    url = episode.url,
                                    contentId = "series_${episode.seriesId}_${season.seasonNum}_${episode.episodeNum}",
                                    isEpisode = true,
                                    seriesName = detail.name,
                                    seasonNum = season.seasonNum,
                                    episodeNum = episode.episodeNum,
                                    genre = detail.genre,
                                    plot = ""
                                )
                            }
                        }
                        adapter.submitList(allEpisodes)
                    }
                    is UiState.Error -> {
                        progressBar.visibility = View.GONE
                        plotText.text = state.message
                        // On error the message replaces the plot text and the episode list is
                        // emptied.
                        adapter.submitList(emptyList())
                    }
                }
            }
        }

        // Safety timeout: if still loading after 30s, show error
        viewLifecycleOwner.lifecycleScope.launch {
            // After 30 s, the UI changes only if the state is still Loading. The load itself keeps
            // running, and a later success still fills the screen.
            delay(30_000L)
            if (viewModel.state.value is UiState.Loading) {
                // This coroutine is scoped to the view lifecycle, so the view still exists
                // whenever this line runs.
                requireView().findViewById<ProgressBar>(R.id.seriesLoadingProgress).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.detailPlot).text =
                    "La carga del contenido está tardando más de lo esperado. Por favor, intenta de nuevo más tarde."
            }
        }
    }
}
