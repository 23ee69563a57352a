/*
 * Holds the views of one series card, found by id once when the holder is created, and the owning
 * adapter so that listeners built at bind time can reach its handlers.
 */
package app.presentation.binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.R

class SeriesViewHolder(
    val adapter: PosterGridAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val poster: ImageView = itemView.findViewById(R.id.card_poster)
    val title: TextView = itemView.findViewById(R.id.card_title)
    val subtitle: TextView = itemView.findViewById(R.id.card_subtitle)
    val container: View = itemView.findViewById(R.id.card_root)
}
