package app.presentation.binding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the adapter so the click listener can reach its episode callback.
 */
class EpisodeViewHolder(
    val adapter: ContentAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val episodeNumberText: TextView = itemView.findViewById<TextView>(2131427675)
    val titleText: TextView = itemView.findViewById<TextView>(2131427676)
    val durationText: TextView = itemView.findViewById<TextView>(2131427674)
}
