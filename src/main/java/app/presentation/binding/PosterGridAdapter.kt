/*
 * Shows series or movies as poster cards in a RecyclerView, with the mode fixed by the constructor
 * used. Creating a holder inflates the series or poster card layout. Binding cleans the title,
 * fills the subtitle, resets the poster, enqueues a Coil load when a URL is present, and then
 * attaches click, long-click and focus listeners. Those listeners get the adapter back through the
 * holder, and LongClickHandler casts onItemLongClick to a concrete handler, so the listener kinds
 * passed here must match the handler types given to the constructor.
 */
package app.presentation.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.movies.MovieClickHandler
import app.movies.MovieViewHolder
import com.quanenor.app.R
import com.quanenor.app.domain.model.Movie
import com.quanenor.app.domain.model.Serie
import coil.Coil
import coil.dispose
import coil.request.ImageRequest

/**
 * kind selects layout and binding (0 series, 1 movies), and diffKind goes to ItemDiffCallback. The
 * callbacks are typed (Nothing) -> Unit so that either handler type fits.
 */
class PosterGridAdapter private constructor(
    val kind: Int,
    diffKind: Int,
    val onItemClick: (Nothing) -> Unit,
    val onItemLongClick: (Nothing) -> Unit
) : ListAdapter<Any, RecyclerView.ViewHolder>(ItemDiffCallback(diffKind)) {

    constructor(
        onItemClick: SeriesClickHandler,
        onItemLongClick: SeriesClickHandler
    ) : this(0, 1, onItemClick, onItemLongClick)

    constructor(
        onItemClick: MovieClickHandler,
        onItemLongClick: MovieClickHandler
    ) : this(1, 5, onItemClick, onItemLongClick)

    /**
     * viewType is ignored: one adapter has a single mode, so every holder uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (kind != 0) {
            val inflater = LayoutInflater.from(parent.getContext())
            val view = inflater.inflate(R.layout.item_poster_card, parent, false)
            val holder = MovieViewHolder(this, view)
            return holder
        }
        val inflater = LayoutInflater.from(parent.getContext())
        val view = inflater.inflate(R.layout.item_serie_card, parent, false)
        val holder = SeriesViewHolder(this, view)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (kind != 0) {
            val movieHolder = holder as MovieViewHolder
            val item = getItem(position) as Movie
            // Strip a leading "|tag|" prefix and a leading number from the title.
            val cleaned = java.util.regex.Pattern.compile("^\\|[^|]+\\|\\s*")
            // Example: "|EN| 12 Title " becomes "12 Title " after the tag pattern, "Title " after
            // the number pattern and "Title" after trim. A title made only of digits has no
            // whitespace after them, so it keeps them.
            val matcher = cleaned.matcher(item.name)
            val untagged = matcher.replaceAll("")
            val stripped = java.util.regex.Pattern.compile("^\\d+\\s+")
            val matcher1 = stripped.matcher(untagged)
            val title = matcher1.replaceAll("")
            val displayTitle = title.trim()
            movieHolder.titleView.setText(displayTitle)
            movieHolder.subtitleView.setText(item.genre)
            val poster = movieHolder.posterView
            // Disposing cancels a Coil request still pending on a recycled view, so an old poster
            // cannot land on the new item, and the placeholder then covers the case with no URL.
            poster.dispose()
            poster.setImageResource(R.drawable.bg_poster_placeholder)
            val posterUrl = item.posterUrl
            // An empty URL skips loading and leaves the placeholder, and a failed load also ends
            // on the placeholder through error().
            if (posterUrl.length > 0) {
                val url = item.posterUrl
                val imageLoader = Coil.imageLoader(poster.getContext())
                val request = ImageRequest.Builder(poster.getContext())
                request.data(url)
                request.target(poster)
                request.crossfade(true)
                request.placeholder(R.drawable.bg_poster_placeholder)
                request.error(R.drawable.bg_poster_placeholder)
                val imageRequest = request.build()
                imageLoader.enqueue(imageRequest)
            }
            movieHolder.itemView.setOnClickListener(ClickListener(movieHolder.adapter, 5, item))
            // Long-click kind 4 is LongClickHandler's movie branch, which casts onItemLongClick to
            // MovieClickHandler.
            movieHolder.itemView.setOnLongClickListener(LongClickHandler(movieHolder.adapter, 4, item))
            movieHolder.itemView.setOnFocusChangeListener(FocusListener(9, movieHolder))
        } else {
            val seriesHolder = holder as SeriesViewHolder
            val serie = getItem(position) as Serie
            val cleaned = java.util.regex.Pattern.compile("^\\|[^|]+\\|\\s*")
            val matcher = cleaned.matcher(serie.name)
            val untagged = matcher.replaceAll("")
            val stripped = java.util.regex.Pattern.compile("^\\d+\\s+")
            val matcher1 = stripped.matcher(untagged)
            val title = matcher1.replaceAll("")
            val displayTitle = title.trim()
            seriesHolder.title.setText(displayTitle)
            // The plot is preferred as the subtitle, and only an empty plot falls back to the
            // genre. Movies above always show the genre.
            val plotEmpty = serie.plot.length == 0
            seriesHolder.subtitle.setText(if (plotEmpty) serie.genre else serie.plot)
            val poster = seriesHolder.poster
            poster.dispose()
            poster.setImageResource(R.drawable.bg_poster_placeholder)
            val coverUrl = serie.coverUrl
            if (coverUrl.length > 0) {
                val url = serie.coverUrl
                val imageLoader = Coil.imageLoader(poster.getContext())
                val request = ImageRequest.Builder(poster.getContext())
                request.data(url)
                request.target(poster)
                request.crossfade(true)
                request.placeholder(R.drawable.bg_poster_placeholder)
                request.error(R.drawable.bg_poster_placeholder)
                val imageRequest = request.build()
                imageLoader.enqueue(imageRequest)
            }
            seriesHolder.itemView.setOnClickListener(ClickListener(seriesHolder.adapter, 1, serie))
            // Long-click kind 0 is LongClickHandler's series branch, which casts onItemLongClick
            // to SeriesClickHandler.
            seriesHolder.itemView.setOnLongClickListener(LongClickHandler(seriesHolder.adapter, 0, serie))
            seriesHolder.itemView.setOnFocusChangeListener(FocusListener(1, seriesHolder))
        }
    }
}
