/*
 * Reacts to search text edits on the series screen, acting only after each change is applied. Mode
 * 0 filters the cached category list in memory by case-insensitive substring. Other modes run a
 * series search in the background, or restore the selected category when the field is blank.
 */
package app.presentation.binding

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.viewModelScope
import com.quanenor.app.presentation.series.SeriesFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SeriesTextWatcher(
  private val fragment: SeriesFragment,
  private val mode: Int
) : TextWatcher {
  /**
   * Holds only the latest search, so the next edit can cancel it; mode 0 never uses it.
   */
  private var searchJob: Job? = null

  override fun afterTextChanged(s: Editable?) {
    when (mode) {
      0 -> {
        val viewModel = fragment.viewModel
        val text = s?.toString() ?: ""

        if (text.isBlank()) {
          // Blank or whitespace-only text restores the full cached list without filtering.
          viewModel.categories.value = viewModel.cachedSeries
        } else {
          val lowerText = text.lowercase()
          // The pinned entries stay visible whatever the filter is.
          val filtered = viewModel.cachedSeries.filter { group ->
            group.name == "\uD83D\uDCFA Tout" ||
            group.name == "\u2B50 Favoris" ||
            group.name == "\uD83D\uDD70 Récents" ||
            group.name.lowercase().contains(lowerText)
          }
          viewModel.categories.value = filtered
        }
      }
      else -> {
        val viewModel = fragment.viewModel
        val text = s?.toString() ?: ""

        if (text.isBlank()) {
          // Clearing the field reselects the current category instead of starting a search.
          viewModel.selectCategory(viewModel.selectedCategory.value)
        } else {
          // Each change starts its own search and cancels the one still running.
          searchJob?.cancel()
          searchJob = viewModel.viewModelScope.launch(Dispatchers.IO) { SeriesSearchLoader(viewModel, text).search() }
        }
      }
    }
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
  }
}
