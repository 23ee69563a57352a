/*
 * Holds the views of one favorite card, each found by id once when the holder is created, so that
 * binding does not search the layout again.
 */
package app.favorites.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.R

class FavoriteViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val thumbnail: ImageView = view.findViewById(R.id.fav_thumbnail)
    val titleView: TextView = view.findViewById(R.id.fav_title)
    val subtitleView: TextView = view.findViewById(R.id.fav_sub)
    val durationView: TextView = view.findViewById(R.id.fav_duration_badge)
    val container: View = view.findViewById(R.id.card_fav_video)
}
