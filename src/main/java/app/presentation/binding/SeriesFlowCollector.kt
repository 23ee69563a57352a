/*
 * Shared collector whose mode picks how an emitted value is used. Mode 0 expects a nullable
 * Boolean favorite result and shows a toast; any other mode expects a list of groups for the
 * category adapter.
 */
package app.presentation.binding

import android.widget.Toast
import app.livetv.GroupWithCount
import com.quanenor.app.R
import com.quanenor.app.presentation.series.SeriesFragment
import kotlinx.coroutines.flow.FlowCollector

class SeriesFlowCollector(private val fragment: SeriesFragment, private val mode: Int) : FlowCollector<Any?> {

  override suspend fun emit(value: Any?) {
    when (mode) {
      0 -> {
        val result = value as Boolean?
        val msg = when (result) {
          true -> "\u2B50 " + fragment.getString(R.string.favorite_added)
          false -> fragment.getString(R.string.favorite_removed)
          // null stands for a failed operation, kept distinct from a removal.
          null -> fragment.getString(R.string.favorite_operation_failed)
        }
        Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_SHORT).show()
      }
      else -> {
        fragment.categoryAdapter.submitList(value as List<GroupWithCount>)
      }
    }
  }
}
