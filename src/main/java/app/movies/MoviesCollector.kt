/*
 * Turns flow values into UI updates on MoviesFragment: favorite results become toasts, and any
 * other values are handed to the category adapter.
 */
package app.movies

import android.widget.Toast
import com.quanenor.app.R
import com.quanenor.app.presentation.movies.MoviesFragment
import kotlinx.coroutines.flow.FlowCollector

// kind 0 reports favorite changes, any other kind submits categories
class MoviesCollector(val fragment: MoviesFragment, val kind: Int): FlowCollector<Any?> {
  override suspend fun emit(value: Any?) {
    if (kind == 0) {
      // True shows the added message with a star, false the removed message and null an error; a
      // non-Boolean value throws here.
      val added = value as Boolean?
      
      val message = when (added) {
        true -> "\u2b50 " + fragment.getString(R.string.detail_toast_added)
        false -> fragment.getString(R.string.detail_toast_removed)
        null -> fragment.getString(R.string.detail_toast_error)
      }
      
      Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
    } else {
      @Suppress("UNCHECKED_CAST")
      val categories = value as List<Nothing>
      fragment.categoryAdapter.submitList(categories)
    }
  }
}
