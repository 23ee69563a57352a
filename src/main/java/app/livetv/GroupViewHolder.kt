/*
 * Caches the selection indicator, name and count views of one item_group row. It also keeps its
 * GroupAdapter, which the adapter's bind hands to the click listener.
 */
package app.livetv

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quanenor.app.R

class GroupViewHolder(
    val adapter: GroupAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {
    @JvmField val selectionIndicator: View = view.findViewById(R.id.selection_indicator)
    @JvmField val nameText: TextView = view.findViewById(R.id.group_name)
    @JvmField val countText: TextView = view.findViewById(R.id.group_count)
}
