/*
 * Edits the visibility, lock state and order of channel categories across three tabs: live, movies
 * and series. selectTab reads the hidden set, the locked set and the comma-separated order from
 * shine_player_prefs. It then passes them, with the Room channel DAO and the tab key, to
 * loadCategories in a coroutine. The categories list is the shared state that refresh copies into
 * the adapter, updateCount counts and the save methods write back. Tab clicks and Save go through
 * CategoriesClickListener with codes 0 to 3, and the lateinit views and adapter must be bound in
 * onViewCreated before selectTab runs.
 */
package com.quanenor.app.presentation.settings

import app.actions.CategoriesClickListener
import app.actions.CategoryItem
import app.actions.MultiTypeAdapter
import app.actions.loadCategories
import app.presentation.handlers.MultiActionLambda
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import utils.StreamUtils

class CategoriesDialogFragment : DialogFragment() {
    lateinit var tabLive: TextView
    lateinit var tabMovies: TextView
    lateinit var tabSeries: TextView
    lateinit var categoriesRv: RecyclerView
    lateinit var adapter: MultiTypeAdapter
    lateinit var tvCatTitle: TextView
    /**
     * Rows of the tab currently loaded; updateCount, refresh and both save methods act on whatever
     * this list holds at the time.
     */
    val categories = ArrayList<CategoryItem>()
    /**
     * Job of the running category load, cancelled when another tab is selected.
     */
    private var loadJob: Job? = null

    override fun getTheme() = R.style.Theme_QuaneNor_TV

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_categories, container, false)

    override fun onStart() {
        super.onStart()
        // 650 dp wide in TV mode, full width otherwise.
        val width = if (StreamUtils.tvMode == true) (650 * resources.displayMetrics.density).toInt()
                    else ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tabLive       = view.findViewById(R.id.tabLive)
        tabMovies     = view.findViewById(R.id.tabMovies)
        tabSeries     = view.findViewById(R.id.tabSeries)
        categoriesRv  = view.findViewById(R.id.categoriesList)

        tvCatTitle               = view.findViewById(R.id.tvCatTitle)
        val btnSave: Button      = view.findViewById(R.id.btnSave)

        // A row click toggles its visibility through this callback; nothing is stored until Save.
        adapter = MultiTypeAdapter(this, MultiActionLambda(1, this))
        categoriesRv.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        categoriesRv.adapter = adapter

        // Codes 0, 1 and 2 are bound to the live, movies and series tabs; Save uses 3.
        tabLive.setOnClickListener(CategoriesClickListener(this, 0))
        tabMovies.setOnClickListener(CategoriesClickListener(this, 1))
        tabSeries.setOnClickListener(CategoriesClickListener(this, 2))

        // Focus scale sur les tabs
        val focusScale = View.OnFocusChangeListener { v, hasFocus ->
            val scale = if (hasFocus) 1.05f else 1f
            v.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
        }
        tabLive.onFocusChangeListener   = focusScale
        tabMovies.onFocusChangeListener = focusScale
        tabSeries.onFocusChangeListener = focusScale

        categoriesRv.addOnItemTouchListener(object :
            RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = false
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallow: Boolean) {}
        })

        // The live tab is loaded first, only after the adapter and tab views are bound, since
        // selectTab uses them.
        selectTab("LIVE")
        btnSave.setOnClickListener(CategoriesClickListener(this, 3))

        tabLive.requestFocus()
    }

    /**
     * Expects "LIVE", "MOVIE" or "SERIES"; the selected tab turns white at 14 sp and the others
     * are dimmed at 13 sp, so any other value leaves all three dimmed.
     */
    fun selectTab(tab: String) {
        tabLive.setTextColor(if (tab == "LIVE") Color.WHITE else 0xFFAAAAAA.toInt())
        tabMovies.setTextColor(if (tab == "MOVIE") Color.WHITE else 0xFFAAAAAA.toInt())
        tabSeries.setTextColor(if (tab == "SERIES") Color.WHITE else 0xFFAAAAAA.toInt())
        tabLive.textSize   = if (tab == "LIVE")   14f else 13f
        tabMovies.textSize = if (tab == "MOVIE")  14f else 13f
        tabSeries.textSize = if (tab == "SERIES") 14f else 13f

        val prefs = requireContext().getSharedPreferences("shine_player_prefs", android.content.Context.MODE_PRIVATE)
        val hiddenSet  = prefs.getStringSet("hidden_categories",  setOf()) ?: setOf()
        val lockedSet  = prefs.getStringSet("locked_categories",  setOf()) ?: setOf()
        val orderStr   = prefs.getString("category_order", "") ?: ""
        // The empty check matters: splitting an empty string gives a list with one empty name
        // rather than an empty list.
        val orderList  = if (orderStr.isNotEmpty()) orderStr.split(",") else listOf()

        // Charger les vraies catégories depuis Room
        val dao = AppDatabase.getInstance(requireContext()).channelDao()
        // Each call cancels the previous tab's load, so only the selected tab's list is shown.
        // Names in the saved order come first, the rest follow, each with its channel count.
        loadJob?.cancel()
        // updateCount runs only after loadCategories returns, so the title shows the counts of the
        // tab just loaded.
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            loadCategories(this@CategoriesDialogFragment, orderList, hiddenSet, lockedSet, dao, tab)
            updateCount()
        }
    }

    fun updateCount() {
        // With 10 rows of which 8 are visible, 8 and 10 are passed to the categories_visible_count
        // string.
        tvCatTitle.text = getString(R.string.categories_visible_count, categories.count { it.visible }, categories.size)
    }

    fun refresh() {
        // The adapter gets a copy, so later changes to categories appear only after the next
        // refresh.
        adapter.items = categories.toList()
        updateCount()
    }

    fun saveCategories() {
        val prefs = requireContext().getSharedPreferences("shine_player_prefs", android.content.Context.MODE_PRIVATE)
        // Only this tab's names are replaced, so the entries of the other tabs are kept. apply
        // writes asynchronously, so dismissing right after Save does not wait for the disk write.
        val names = categories.map { it.name }.toSet()
        // Suppose the stored hidden set is {X, A}, this tab holds A and B, and only B is now
        // hidden. {X, A} minus {A, B} leaves {X}, and adding B gives {X, B}; locked names follow
        // the same rule.
        prefs.edit()
            .putStringSet("hidden_categories", (prefs.getStringSet("hidden_categories", setOf()) ?: setOf()) - names + categories.filter { !it.visible }.map { it.name })
            .putStringSet("locked_categories", (prefs.getStringSet("locked_categories", setOf()) ?: setOf()) - names + categories.filter { it.locked }.map { it.name })
            .apply()
        // The order is written in a second edit, separate from this one.
        saveCategoryOrder()
    }

    fun saveCategoryOrder() {
        val prefs = requireContext().getSharedPreferences("shine_player_prefs", android.content.Context.MODE_PRIVATE)
        // This tab's names go first in their new order; the names of the other tabs follow.
        val names = categories.map { it.name }.toSet()
        val orderStr = prefs.getString("category_order", "") ?: ""
        // With a stored order of "X,A,B" and this tab now ordered B then A, others is [X] and the
        // result is "B,A,X".
        val others = if (orderStr.isNotEmpty()) orderStr.split(",").filter { it !in names } else listOf()
        prefs.edit().putString("category_order", (categories.map { it.name } + others).joinToString(",")).apply()
    }

}
