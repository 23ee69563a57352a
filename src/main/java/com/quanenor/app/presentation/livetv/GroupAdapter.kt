/*
 * Lists channel groups with their counts and keeps one of them selected. bind paints a row as
 * selected or plain from selectedPosition; a click moves that position, rebinds the old and new
 * rows and passes the group to the caller. While a row has focus its text turns white and, unless
 * it is the selected row, it takes a separate focus background; on focus loss it returns to the
 * selected or plain look.
 */
package com.quanenor.app.presentation.livetv

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.R

class GroupAdapter(
    private val onGroupClick: (GroupInfo) -> Unit
) : ListAdapter<GroupInfo, GroupAdapter.GroupViewHolder>(GroupDiffCallback()) {

    /**
     * Index into the current list, starting at 0; submitting a new list does not reset it, so the
     * same index stays highlighted whichever group now sits there.
     */
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_group, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = getItem(position)
        holder.bind(group, position == selectedPosition)
    }

    private class GroupDiffCallback : DiffUtil.ItemCallback<GroupInfo>() {
        /**
         * Group names act as identity for diffing, so a group whose count changes keeps its row
         * and is only rebound.
         */
        override fun areItemsTheSame(oldItem: GroupInfo, newItem: GroupInfo): Boolean =
            oldItem.name == newItem.name

        override fun areContentsTheSame(oldItem: GroupInfo, newItem: GroupInfo): Boolean =
            oldItem == newItem
    }

    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameText: TextView = itemView.findViewById(R.id.group_name)
        private val countText: TextView = itemView.findViewById(R.id.group_count)
        private val indicator: View = itemView.findViewById(R.id.group_indicator)

        fun bind(group: GroupInfo, isSelected: Boolean) {
            nameText.text = group.name
            countText.text = group.count.toString()

            // Estado seleccionado
            if (isSelected) {
                nameText.setTextColor(Color.WHITE)
                countText.setTextColor(Color.parseColor("#E50914"))
                itemView.setBackgroundColor(Color.parseColor("#1E1E1E"))
                indicator.visibility = View.VISIBLE
            } else {
                nameText.setTextColor(Color.parseColor("#808080"))
                countText.setTextColor(Color.parseColor("#555555"))
                itemView.setBackgroundColor(Color.parseColor("#141414"))
                indicator.visibility = View.INVISIBLE
            }

            // Example: with row 2 selected, clicking row 5 sets selectedPosition to 5 and notifies
            // rows 2 and 5, so both are rebound, row 2 plain and row 5 selected; the callback runs
            // right after.
            itemView.setOnClickListener {
                val prevPos = selectedPosition
                selectedPosition = bindingAdapterPosition
                notifyItemChanged(prevPos)
                notifyItemChanged(selectedPosition)
                onGroupClick(group)
            }

            // Focus styling
            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = true
            itemView.setOnFocusChangeListener { v, hasFocus ->
                // Scale animation on focus
                v.animate()
                    .scaleX(if (hasFocus) 1.02f else 1f)
                    .scaleY(if (hasFocus) 1.02f else 1f)
                    .setDuration(100)
                    .start()

                // Focus colours are set directly on the views and are overwritten by the next
                // rebind, such as the one a click triggers on this row.
                if (hasFocus) {
                    // Focus styling (white text, subtle highlight)
                    nameText.setTextColor(Color.WHITE)
                    countText.setTextColor(Color.WHITE)
                    if (bindingAdapterPosition != selectedPosition) {
                        v.setBackgroundColor(Color.parseColor("#2A2A2A"))
                    }
                } else {
                    // Restore colors
                    if (bindingAdapterPosition == selectedPosition) {
                        nameText.setTextColor(Color.WHITE)
                        countText.setTextColor(Color.parseColor("#E50914"))
                        v.setBackgroundColor(Color.parseColor("#1E1E1E"))
                    } else {
                        nameText.setTextColor(Color.parseColor("#808080"))
                        countText.setTextColor(Color.parseColor("#555555"))
                        v.setBackgroundColor(Color.parseColor("#141414"))
                    }
                }
            }
        }
    }
}
