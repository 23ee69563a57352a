/*
 * Holds the four text views of one profile row, each found once when the holder is created. It
 * also keeps the adapter that made it, so bind code can reach that adapter through the holder.
 */
package app.playlist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.actions.MultiTypeAdapter
import com.quanenor.app.R

class ProfileViewHolder(val adapter: MultiTypeAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.profile_name)
    val subtitleView: TextView = itemView.findViewById(R.id.profile_subtitle)
    val detailView: TextView = itemView.findViewById(R.id.profile_detail)
    val statusView: TextView = itemView.findViewById(R.id.profile_status)
}
