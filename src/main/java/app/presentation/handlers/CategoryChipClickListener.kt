/*
 * Handles a tap on a category chip: it stores that chip's category in the search fragment, resets
 * every chip to the inactive style, then marks the chosen one active.
 */
package app.presentation.handlers

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.quanenor.app.R
import com.quanenor.app.presentation.search.SearchFragment
import kotlinx.coroutines.launch

class CategoryChipClickListener(private val fragment: SearchFragment, private val categories: List<String>, private val index: Int, private val chips: List<TextView>, private val selectedChip: TextView) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.category = categories[index]
        chips.forEach { chip ->
            chip.setBackgroundResource(R.drawable.bg_filter_chip)
            chip.setTextColor(fragment.resources.getColor(R.color.text_secondary, null))
        }
        selectedChip.setBackgroundResource(R.drawable.bg_filter_chip_active)
        selectedChip.setTextColor(fragment.resources.getColor(android.R.color.white, null))
        // Queries under two characters are left alone. Otherwise any running search is cancelled
        // first, so only the newest launch, bound to the view lifecycle, can deliver results.
        if (fragment.query.length >= 2) {
            fragment.searchJob?.cancel()
            fragment.searchJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
                fragment.performSearch()
            }
        }
    }
}
