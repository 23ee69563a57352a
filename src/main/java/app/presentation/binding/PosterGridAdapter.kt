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
 * Kind 0 shows series, and any other kind shows movies. The diff kind given to ItemDiffCallback is
 * 1 for series and 5 for movies.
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
     * The view type is ignored. Each adapter inflates a single layout chosen by its kind.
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
            val holder1 = holder as MovieViewHolder
            val item = getItem(position) as Movie
            // Strip a leading "|tag|" prefix and a leading number from the title.
            val cleaned = java.util.regex.Pattern.compile("^\\|[^|]+\\|\\s*")
            val matcher = cleaned.matcher(item.name)
            val s1 = matcher.replaceAll("")
            val stripped = java.util.regex.Pattern.compile("^\\d+\\s+")
            val matcher1 = stripped.matcher(s1)
            val title = matcher1.replaceAll("")
            val displayTitle = title.trim()
            holder1.titleView.setText(displayTitle)
            holder1.subtitleView.setText(item.genre)
            val poster = holder1.posterView
            // Any pending load for this recycled view is cancelled and the placeholder restored.
            // Without that, an older item's poster could land on this row.
            poster.dispose()
            poster.setImageResource(R.drawable.bg_poster_placeholder)
            val posterUrl = item.posterUrl
            // An empty URL starts no request, so the placeholder stays.
            if (posterUrl.length > 0) {
                val url = item.posterUrl
                val imageLoader = Coil.imageLoader(poster.getContext())
                val request = ImageRequest.Builder(poster.getContext())
                request.data(url)
                request.target(poster)
                request.crossfade(true)
                request.placeholder(R.drawable.bg_poster_placeholder)
                request.error(R.drawable.bg_poster_placeholder)
                val r8 = request.build()
                imageLoader.enqueue(r8)
            }
            // Listeners are rebuilt on every bind so they capture the current item. Kinds 5 and 4
            // must match the movie branches of the click handlers.
            holder1.itemView.setOnClickListener(ClickListener(holder1.adapter, 5, item))
            holder1.itemView.setOnLongClickListener(LongClickHandler(holder1.adapter, 4, item))
            holder1.itemView.setOnFocusChangeListener(FocusListener(9, holder1))
        } else {
            val holder2 = holder as SeriesViewHolder
            val item1 = getItem(position) as Serie
            val cleaned1 = java.util.regex.Pattern.compile("^\\|[^|]+\\|\\s*")
            val matcher2 = cleaned1.matcher(item1.name)
            val s2 = matcher2.replaceAll("")
            val stripped1 = java.util.regex.Pattern.compile("^\\d+\\s+")
            val matcher3 = stripped1.matcher(s2)
            val title1 = matcher3.replaceAll("")
            val displayTitle1 = title1.trim()
            holder2.title.setText(displayTitle1)
            // An empty plot falls back to the genre as the subtitle.
            val plotEmpty = item1.plot.length == 0
            holder2.subtitle.setText(if (plotEmpty) item1.genre else item1.plot)
            val poster = holder2.poster
            poster.dispose()
            poster.setImageResource(R.drawable.bg_poster_placeholder)
            val coverUrl = item1.coverUrl
            if (coverUrl.length > 0) {
                val url = item1.coverUrl
                val imageLoader = Coil.imageLoader(poster.getContext())
                val request = ImageRequest.Builder(poster.getContext())
                request.data(url)
                request.target(poster)
                request.crossfade(true)
                request.placeholder(R.drawable.bg_poster_placeholder)
                request.error(R.drawable.bg_poster_placeholder)
                val r8 = request.build()
                imageLoader.enqueue(r8)
            }
            holder2.itemView.setOnClickListener(ClickListener(holder2.adapter, 1, item1))
            // Kind 0 routes to the series branch of LongClickHandler.
            holder2.itemView.setOnLongClickListener(LongClickHandler(holder2.adapter, 0, item1))
            holder2.itemView.setOnFocusChangeListener(FocusListener(1, holder2))
        }
    }
}
