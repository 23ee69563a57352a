/*
 * Looks up the icon, title and arrow views once at construction, so binding does not repeat
 * findViewById. parentAdapter lets bound listeners reach the owning adapter.
 */
package app.actions

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.R

/**
 * ViewHolder for a settings entry with icon, title and arrow.
 */
class ItemViewHolder(val parentAdapter: ItemAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconView: ImageView
    val titleView: TextView
    /**
     * container holds the view with id tv_section_arrow.
     */
    val container: View

    init {
        iconView = itemView.findViewById(R.id.iv_thumbnail)
        titleView = itemView.findViewById(R.id.tv_section_title)
        container = itemView.findViewById(R.id.tv_section_arrow)
    }
}
