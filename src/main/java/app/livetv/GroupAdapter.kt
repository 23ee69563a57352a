/*
 * Binds category rows, each showing a name and an item count in parentheses. Names listed in the
 * locked_categories string set of the shine_player_prefs preferences get a lock prefix. The row at
 * selectedPosition shows its indicator in white text; the other rows hide the indicator and use
 * the secondary colour. Clicks go through ItemActionListener with this adapter as the handler, and
 * focus goes through TvItemFocusListener.
 */
package app.livetv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.actions.ItemActionListener
import app.presentation.binding.ItemDiffCallback

import com.quanenor.app.R

class GroupAdapter(val onGroupClick: (String) -> Unit) : ListAdapter<GroupWithCount, RecyclerView.ViewHolder>(ItemDiffCallback(4)) {
    /**
     * Starts at 0, so the first group appears selected before any click. Like any change, it shows
     * only on rows bound after it.
     */
    var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GroupViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_group, parent, false))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as GroupViewHolder
        val group = getItem(position)
        val isSelected = position == selectedPosition
        val context = holder.itemView.context
        var groupName = group.name
        // Preferences are read on every bind, so a change to the locked set appears when a row is
        // next bound. A missing set counts as empty, and matching uses the exact unprefixed name.
        if (context.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE).getStringSet("locked_categories", emptySet()).orEmpty().contains(group.name)) {
            groupName = "🔒 " + group.name
        }

        holder.nameText.text = groupName
        // For example, a count of 12 is shown as "(12)".
        holder.countText.text = "(" + group.count + ")"
        // INVISIBLE keeps the indicator's space in the layout, so selecting a row does not shift
        // its text.
        holder.selectionIndicator.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        holder.nameText.setTextColor(holder.itemView.context.getColor(if (isSelected) android.R.color.white else R.color.text_secondary))
        val handler = holder.adapter
        holder.itemView.isSelected = isSelected
        holder.itemView.isFocusable = true
        holder.itemView.isFocusableInTouchMode = true
        holder.itemView.setOnClickListener(ItemActionListener(handler, holder, group, 3))
        holder.itemView.setOnFocusChangeListener(TvItemFocusListener(holder, isSelected, 1))
    }
}
