/*
 * Searches the local channel database by name as the user types and shows the matches in a
 * one-column list, or an empty-state panel when there are none. Four filter chips can limit the
 * search to one content type. Typing and chip taps share the searchQuery and searchType fields and
 * the single searchJob. Each cancels the pending job before it starts a new one. Typing waits 300
 * ms before querying, while a chip tap queries at once. Tapping a LIVE result plays it, and
 * tapping any other result opens its detail screen.
 */
package com.quanenor.app.presentation.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.classify.toChannel
import com.quanenor.app.R
import app.actions.ChannelActionHandler
import com.quanenor.app.data.local.database.AppDatabase
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.livetv.ChannelAdapter

class SearchFragment : Fragment() {

    /**
     * All the lateinit views and the adapter are assigned in onViewCreated, and reading any of
     * them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var searchInput: EditText
    private lateinit var resultsRecycler: RecyclerView
    private lateinit var emptyState: LinearLayout
    private lateinit var channelAdapter: ChannelAdapter

    private lateinit var filterAll: TextView
    private lateinit var filterLive: TextView
    private lateinit var filterMovies: TextView
    private lateinit var filterSeries: TextView

    /**
     * Holds the latest search coroutine so the next keystroke or chip tap can cancel it.
     */
    private var searchJob: Job? = null

    /**
     * Always stored trimmed, so whitespace-only input counts as empty.
     */
    private var searchQuery = ""
    /**
     * An empty string means no type filter, and otherwise it holds one of the values in the types
     * list in onViewCreated.
     */
    private var searchType = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchInput = view.findViewById(R.id.searchInput)
        resultsRecycler = view.findViewById(R.id.searchResultsRecycler)
        emptyState = view.findViewById(R.id.searchEmptyState)
        filterAll = view.findViewById(R.id.filterAll)
        filterLive = view.findViewById(R.id.filterLive)
        filterMovies = view.findViewById(R.id.filterMovies)
        filterSeries = view.findViewById(R.id.filterSeries)

        // Any contentType other than exactly "LIVE", such as "MOVIE" or "SERIES", goes to the
        // detail screen, and long and double clicks do nothing.
        channelAdapter = ChannelAdapter(
            onChannelClick = { channel ->
                if (channel.contentType == "LIVE") {
                    ChannelActionHandler.playChannel(requireContext(), channel)
                } else {
                    ChannelActionHandler.openDetail(requireContext(), channel)
                }
            },
            onChannelLongClick = { },
            onChannelDoubleClick = { }
        )

        // A span count of 1 makes the grid act as a plain vertical list.
        resultsRecycler.layoutManager = GridLayoutManager(requireContext(), 1)
        resultsRecycler.adapter = channelAdapter

        emptyState.visibility = View.VISIBLE
        resultsRecycler.visibility = View.GONE

        val filters = listOf(filterAll, filterLive, filterMovies, filterSeries)
        // This list is index-aligned with filters, so tapping filterMovies (index 2) sets
        // searchType to "MOVIE", and reordering either list breaks the mapping.
        val types = listOf("", "LIVE", "MOVIE", "SERIES")

        filters.forEachIndexed { index, chip ->
            chip.setOnClickListener {
                // Clearing every chip first keeps exactly one chip marked as selected.
                filters.forEach { it.isSelected = false }
                chip.isSelected = true
                searchType = types[index]
                // With no query, a tap only records the type, and the next typed text uses it.
                if (searchQuery.isNotEmpty()) {
                    searchJob?.cancel()
                    searchJob = viewLifecycleOwner.lifecycleScope.launch { performSearch() }
                }
            }
        }

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                searchQuery = s?.toString()?.trim() ?: ""
                // The cancel comes before the empty check so a pending search cannot refill the
                // list after it has been cleared.
                searchJob?.cancel()

                if (searchQuery.isEmpty()) {
                    showEmptyState()
                    return
                }

                // Debounce typing before querying the database
                searchJob = viewLifecycleOwner.lifecycleScope.launch {
                    // Every keystroke cancels this job while it waits, so the query runs only
                    // after 300 ms with no further edits.
                    delay(300)
                    performSearch()
                }
            }
        })

        searchInput.requestFocus()
    }

    /**
     * The query and type are read when the search runs, not when it was launched.
     */
    private suspend fun performSearch() {
        val db = AppDatabase.getDatabase(requireContext())
        val entities = if (searchType.isNotEmpty()) {
            db.channelDao().searchByNameAndType(searchQuery, searchType)
        } else {
            db.channelDao().searchByName(searchQuery)
        }
        val results = entities.map { it.toChannel() }

        if (results.isEmpty()) {
            showEmptyState()
        } else {
            channelAdapter.submitList(results)
            emptyState.visibility = View.GONE
            resultsRecycler.visibility = View.VISIBLE
        }
    }

    /**
     * The adapter is emptied as well as hidden so earlier matches do not reappear when the list is
     * shown again.
     */
    private fun showEmptyState() {
        channelAdapter.submitList(emptyList())
        emptyState.visibility = View.VISIBLE
        resultsRecycler.visibility = View.GONE
    }
}
