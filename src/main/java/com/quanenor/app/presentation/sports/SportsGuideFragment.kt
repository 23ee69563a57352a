/*
 * Shows a searchable list of sports items from SportsGuideViewModel, split into live and upcoming
 * sections, with a status line and an empty-state panel. Three collectors started in onViewCreated
 * watch the view model's list, error message and loading flag, and each reads the others' current
 * values to decide what to show. Every list change and every search edit goes through updateList,
 * which filters by the stored query, builds header and item rows, submits them to the adapter and
 * sets the panel's visibility. Tapping a row navigates to nav_sport.
 */
package com.quanenor.app.presentation.sports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.R
import kotlinx.coroutines.launch

class SportsGuideFragment : Fragment() {

    private lateinit var adapter: SportsGuideAdapter
    private val viewModel: SportsGuideViewModel by viewModels()
    /**
     * Trimmed search text kept across list updates, so each new list from the view model is
     * filtered the same way; empty means no filter.
     */
    private var searchQuery: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sports_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_sports)
        val etSearch = view.findViewById<EditText>(R.id.et_sports_search)
        val tvSportsStatus = view.findViewById<TextView>(R.id.tv_sports_status)
        val emptyState = view.findViewById<View>(R.id.empty_state)
        val emptyTitle = emptyState.findViewById<TextView>(R.id.tv_empty_state_title)
        val emptyIcon = emptyState.findViewById<ImageView>(R.id.iv_empty_state_icon)
        val emptyAction = emptyState.findViewById<View>(R.id.btn_empty_action)

        emptyTitle.text = getString(R.string.sports_empty_state)
        emptyIcon.setImageResource(R.drawable.ic_arrow_ruri)
        emptyAction.visibility = View.VISIBLE
        // The retry button reloads through the view model, and the collectors below then react to
        // the new loading, error and list values.
        emptyAction.setOnClickListener {
            viewModel.loadSportsData()
        }

        // Row taps pass the item's id, title and league name as string arguments when navigating
        // to nav_sport.
        adapter = SportsGuideAdapter { item ->
            val bundle = Bundle().apply {
                putString("itemId", item.id)
                putString("itemTitle", item.title)
                putString("itemLeague", item.league.name)
            }
            findNavController().navigate(R.id.nav_sport, bundle)
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        etSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // A null editable becomes an empty query, and the filter is reapplied to the
                // current list without reloading.
                searchQuery = s?.toString()?.trim().orEmpty()
                updateList(viewModel.sports.value, emptyState)
            }
        })

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.sports.collect { initialList ->
                updateList(initialList, emptyState)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.errorMessage.collect { errorMessage ->
                if (errorMessage != null && viewModel.sports.value.isEmpty()) {
                    tvSportsStatus.visibility = View.VISIBLE
                    tvSportsStatus.text = getString(
                        R.string.sports_error_state,
                        errorMessage,
                        getString(R.string.sports_error_hint)
                    )
                    tvSportsStatus.contentDescription = tvSportsStatus.text
                } else if (errorMessage == null && viewModel.sports.value.isEmpty()) {
                    tvSportsStatus.visibility = View.GONE
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.isLoading.collect { isLoading ->
                val list = viewModel.sports.value
                if (isLoading) {
                    tvSportsStatus.visibility = View.VISIBLE
                    tvSportsStatus.text = getString(R.string.sports_loading)
                    tvSportsStatus.contentDescription = getString(R.string.sports_loading)
                    emptyState.visibility = View.GONE
                } else if (list.isEmpty() && viewModel.errorMessage.value == null) {
                    tvSportsStatus.visibility = View.GONE
                    emptyState.visibility = View.VISIBLE
                } else {
                    emptyState.visibility = View.GONE
                    if (list.isNotEmpty()) tvSportsStatus.visibility = View.GONE
                    updateList(list, emptyState)
                }
            }
        }
    }

    private fun updateList(list: List<SportsGuideItem>, emptyState: View) {
        val q = searchQuery
        // Matches either title or league name, ignoring case, so the query "cup" keeps an item
        // whose league name contains "Cup".
        val filtered = if (q.isEmpty()) {
            list
        } else {
            list.filter { item ->
                item.title.contains(q, ignoreCase = true) ||
                    item.league.name.contains(q, ignoreCase = true)
            }
        }

        // Rows mix section headers and item rows: two live and three upcoming items give seven
        // rows, header plus two, then header plus three. A section with no items gets no header.
        val rows = mutableListOf<Any>()
        val liveItems = filtered.filter { it.isLive }
        val upcomingItems = filtered.filter { !it.isLive }

        if (liveItems.isNotEmpty()) {
            rows.add(SportsHeader(R.string.sports_live_title))
            rows.addAll(liveItems.map { SportsItemRow(it) })
        }
        if (upcomingItems.isNotEmpty()) {
            rows.add(SportsHeader(R.string.sports_upcoming_title))
            rows.addAll(upcomingItems.map { SportsItemRow(it) })
        }

        adapter.submitList(rows)
        // The empty-state panel stays hidden while loading even when there are zero rows, so an
        // empty list mid-load shows no panel.
        emptyState.visibility = if (rows.isNotEmpty() || viewModel.isLoading.value) View.GONE else View.VISIBLE
    }
}
