/*
 * Routes text-change callbacks by kind. Kind 0 stores the trimmed search query, cancels any
 * pending search, then either clears results or schedules a delayed search. Kind 1 acts only in
 * onTextChanged on a SearchView, and other kinds act only in afterTextChanged on a
 * TextInputLayout.
 */
package app.presentation.handlers

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import com.quanenor.app.presentation.search.SearchFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MultiTextWatcher(public final val kind: Int, public final val target: Any) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0 -> {
                // A null Editable becomes an empty query, which then takes the clear-results path.
                val text = s?.toString()?.trim() ?: ""
                (target as SearchFragment).query = text
                target.searchJob?.cancel()
                // The cancel above runs in both branches, so shrinking the query below two
                // characters also stops a pending search. For example, typing "abc" within 300 ms
                // of "ab" cancels the first job, and only "abc" is searched.
                if (target.query.length < 2) {
                    target.clearResults()
                } else {
                    // Debounce typing before searching
                    target.searchJob = target.viewLifecycleOwner.lifecycleScope.launch {
                        delay(300L)
                        target.performSearch()
                    }
                }
            }
            1 -> Unit
            else -> {
                (target as TextInputLayout).u(!target.A0, false)
                if (target.l) {
                    target.n(s)
                }
                if (target.t) {
                    target.v(s)
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            0 -> Unit
            1 -> {
                val searchView = target as SearchView
                searchView.W = searchView.q.text
                val empty = TextUtils.isEmpty(searchView.W)
                searchView.x(!empty)
                // Visibility 0 is VISIBLE and 8 is GONE. x is shown, and v hidden, only when V is
                // set, O_3 is not, and the text is empty.
                val visibility = if (searchView.V && !searchView.O_3 && empty) {
                    searchView.v.visibility = 8
                    0
                } else {
                    8
                }
                searchView.x.visibility = visibility
                searchView.t()
                searchView.w()
                s.toString()
            }
            else -> Unit
        }
    }
}
