/*
 * Holds the poster, title, subtitle and card views of one grid item, looked up once when the
 * holder is built so that binding can skip findViewById.
 */
package app.movies

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.presentation.binding.PosterGridAdapter
import com.quanenor.app.R

class MovieViewHolder(val adapter: PosterGridAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val posterView: ImageView = view.findViewById(R.id.ivPoster)
    val titleView: TextView  = view.findViewById(R.id.tvSeriesName)
    val subtitleView: TextView  = view.findViewById(R.id.tvCategory)

    /**
     * The cast throws if the layout lacks tvNvicon or it is not a TextView.
     */
    init {
        // Looked up and cast, but not kept
        view.findViewById<View>(R.id.tvNvicon) as TextView
    }

    val container: View  = view.findViewById(R.id.card)
}
