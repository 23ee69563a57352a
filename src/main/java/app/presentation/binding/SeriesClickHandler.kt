/*
 * Reacts to a tapped series. Action 0 records it as last watched on the IO dispatcher and opens
 * its detail screen. Any other action toggles its favorite state in the background and stays on
 * the list.
 */
package app.presentation.binding

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.quanenor.app.R
import com.quanenor.app.domain.model.Serie
import com.quanenor.app.presentation.series.SeriesDetailFragment
import com.quanenor.app.presentation.series.SeriesFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SeriesClickHandler(
  private val fragment: SeriesFragment,
  private val action: Int
) : (Serie) -> Unit {

  override fun invoke(series: Serie) {
    when (action) {
      0 -> {
        val seriesId = series.id
        val seriesName = series.name

        // run makes the view model the receiver, so this@run hands it to SeriesLastWatchedUpdater;
        // navigation does not wait for this update.
        fragment.viewModel.run {
          viewModelScope.launch(Dispatchers.IO) { SeriesLastWatchedUpdater(this@run, seriesId).update() }
        }

        val coverUrl = series.coverUrl
        val genre = series.genre
        val plot = series.plot

        val detailFragment = SeriesDetailFragment()
        detailFragment.arguments = Bundle().apply {
          putString("series_id", seriesId)
          putString("series_name", seriesName)
          putString("series_cover", coverUrl)
          putString("series_genre", genre)
          putString("series_plot", plot)
        }

        // Replacing the container and adding the transaction to the back stack lets Back return to
        // the series list.
        fragment.parentFragmentManager.beginTransaction()
          .replace(R.id.fragmentContainer, detailFragment, null)
          .addToBackStack(null)
          .commit()
      }

      else -> {
        val seriesId = series.id
        fragment.viewModel.viewModelScope.launch(Dispatchers.IO) { fragment.viewModel.toggleFavoriteSeries(seriesId) }
      }
    }
  }
}
