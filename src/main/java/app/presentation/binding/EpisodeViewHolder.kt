/*
 * Holds an episode row's three text views, looked up once when the holder is created, together
 * with the adapter that ClickListener uses as its owner.
 */
package app.presentation.binding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.R

class EpisodeViewHolder(
    val adapter: ContentAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val episodeNumberText: TextView = itemView.findViewById<TextView>(R.id.episode_number)
    val titleText: TextView = itemView.findViewById<TextView>(R.id.episode_title)
    val durationText: TextView = itemView.findViewById<TextView>(R.id.episode_duration)
}
