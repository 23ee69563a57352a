/*
 * Shows the details of one movie, taken from fragment arguments: title, genre, rating, plot,
 * format and poster. It also wires the play and favorite buttons. A single BooleanRef holds the
 * favorite flag and is handed to both the state-loading task and the favorite click listener, so
 * each sees the other's changes. setStatusText turns that flag into the button label. The stored
 * state is loaded on the IO dispatcher only when a movie id is present; otherwise the label is set
 * right away. The play button takes focus last, after everything is wired.
 */
package com.quanenor.app.presentation.movies

import app.actions.ClickHandler
import app.actions.FocusScaleListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coil.load
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import kotlin.jvm.internal.Ref.BooleanRef
import app.movies.LoadFavoriteStateTask
import app.movies.PlaylistInputClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MovieDetailFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_movie_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every missing argument falls back to an empty string, so nothing below has to handle
        // null. Only ext has a real default, "mp4", also used when the row stores none.
        val name = arguments?.getString("movie_name") ?: ""
        val poster = arguments?.getString("movie_poster") ?: ""
        val plot = arguments?.getString("movie_plot") ?: ""
        val streamUrl = arguments?.getString("movie_url") ?: ""
        val movieId = arguments?.getString("movie_id") ?: ""
        val genre = arguments?.getString("movie_genre") ?: ""
        val rating = arguments?.getString("movie_rating") ?: ""
        val ext = arguments?.getString("movie_ext").orEmpty().ifEmpty { "mp4" }

        view.findViewById<TextView>(R.id.txtDetailTitle).text = name
        val txtGenre = view.findViewById<TextView>(R.id.txtDetailGenre)
        txtGenre.text = if (genre.isEmpty()) getString(R.string.detail_no_genre) else genre
        val txtRating = view.findViewById<TextView>(R.id.txtDetailRating)
        // The rating is hidden only for an empty string or the exact texts "0" and "0.0". For
        // example "7.5" shows as "★ 7.5", but "0.00" is still shown because it matches neither
        // literal.
        if (rating.isNotEmpty() && rating != "0" && rating != "0.0") {
            txtRating.text = "★ $rating"
            txtRating.visibility = View.VISIBLE
        } else {
            txtRating.visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.txtDetailPlot).text =
            if (plot.isEmpty()) getString(R.string.detail_no_plot) else plot
        // The extension is uppercased for display, so "mkv" becomes "Format: MKV", and a missing
        // extension gives "Format: MP4".
        view.findViewById<TextView>(R.id.txtDetailFormat).text = "Format: ${ext.uppercase()}"
        // This uses the raw genre, so an empty genre leaves "Categorie: " with nothing after it,
        // while txtDetailGenre shows the no-genre placeholder.
        view.findViewById<TextView>(R.id.txtDetailLang).text = "Categorie: ${genre}"

        val imgPoster = view.findViewById<ImageView>(R.id.imgDetailPoster)
        // With an empty poster, no image request is made and the view keeps whatever the layout
        // gives it.
        if (poster.isNotEmpty()) {
            imgPoster.load(poster) { crossfade(true) }
        }

        val btnPlay = view.findViewById<TextView>(R.id.btnPlay)
        btnPlay.setOnClickListener(ClickHandler(this, streamUrl, name, movieId))
        // One listener instance serves both buttons.
        val scaleListener = FocusScaleListener(11)
        btnPlay.setOnFocusChangeListener(scaleListener)

        // The DAO is fetched once here and shared by the load task and the favorite click
        // listener.
        val dao = AppDatabase.getInstance(requireContext()).channelDao()

        val btnFavorite = view.findViewById<TextView>(R.id.btnFavorite)
        btnFavorite.setOnFocusChangeListener(scaleListener)

        // A new BooleanRef starts as false. Sharing this exact instance is what lets the loaded
        // state reach the click listener.
        val isFavorite = BooleanRef()
        if (movieId.isNotEmpty()) {
            // The task runs on the IO dispatcher inside the view lifecycle scope, so it is
            // cancelled when the fragment's view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO, block = LoadFavoriteStateTask(btnFavorite, dao, this, movieId, isFavorite))
        } else {
            // No load runs on this path, so the flag is still its initial false and the label is
            // always the add text.
            btnFavorite.text = if (isFavorite.element) getString(R.string.detail_favorite_remove) else getString(R.string.detail_favorite_add)
        }

        // The listener gets movieId even when it is empty, together with the same flag and button.
        btnFavorite.setOnClickListener(PlaylistInputClickListener(movieId, this, dao, isFavorite, btnFavorite, 0))

        btnPlay.requestFocus()
    }

    companion object {
        @JvmStatic
        fun setStatusText(view: TextView, isFavorite: BooleanRef, fragment: MovieDetailFragment) {
            view.text = fragment.getString(
                if (isFavorite.element) R.string.detail_favorite_remove else R.string.detail_favorite_add
            )
        }
    }
}
