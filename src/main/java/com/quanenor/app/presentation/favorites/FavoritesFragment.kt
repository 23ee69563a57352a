/*
 * Displays favourites in a RecyclerView grid. onCreateView binds the views, and onViewCreated
 * builds the adapter from two FavoriteClickHandler instances and starts the first load. onResume
 * reloads afterwards, so the first display loads from both callbacks. Loading runs
 * app.favorites.ui.loadFavorites on the IO dispatcher in the view lifecycle scope, which cancels
 * it when the view is destroyed.
 */
package com.quanenor.app.presentation.favorites

import app.actions.ActionInvoker
import app.actions.MultiTypeAdapter
import app.favorites.ui.FavoriteClickHandler
import com.quanenor.app.R
import com.quanenor.app.data.local.database.ChannelDao

import utils.StreamUtils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FavoritesFragment : Fragment() {

    lateinit var favGrid: RecyclerView
    lateinit var statusText: TextView
    lateinit var loadingProgress: ProgressBar
    lateinit var emptyMessage: TextView
    /**
     * Stays null until onViewCreated, which lets onResume skip reloading before the grid is set
     * up.
     */
    var adapter: MultiTypeAdapter? = null

    /**
     * Resolved only on first access; the cast throws ClassCastException if the invoker returns
     * another type.
     */
    val favoritesDao: ChannelDao by lazy { ActionInvoker(4, this).invoke() as ChannelDao }

    private fun loadFavorites() {
        // The spinner is shown on the calling thread before the work moves to Dispatchers.IO.
        loadingProgress.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { app.favorites.ui.loadFavorites(this@FavoritesFragment) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_favorites, container, false)
        favGrid         = v.findViewById(R.id.fav_grid)
        statusText      = v.findViewById(R.id.status_text)
        loadingProgress = v.findViewById(R.id.loading_progress)
        emptyMessage    = v.findViewById(R.id.fav_empty)
        return v
    }

    override fun onResume() {
        super.onResume()
        // Recargar favoritos en cada onResume una vez creado el adaptador
        if (adapter != null) loadFavorites()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val favoriteClickHandler = FavoriteClickHandler(this, 0)
        val longPressHandler = FavoriteClickHandler(this, 1)
        val adapterInstance = MultiTypeAdapter(favoriteClickHandler, longPressHandler)
        adapter = adapterInstance

        // A null tvMode counts as false, giving 3 columns, while TV mode gives 5.
        val spanCount = if (StreamUtils.tvMode ?: false) 5 else 3
        favGrid.layoutManager = GridLayoutManager(requireContext(), spanCount)
        favGrid.adapter = adapterInstance

        loadFavorites()
    }
}
