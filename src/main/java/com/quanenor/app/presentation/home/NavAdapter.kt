/*
 * Shows a fixed list of navigation entries and tracks which one is selected. Binding paints each
 * row from selectedPosition, a click moves the selection through setSelected and then calls the
 * caller's callback, and a focus listener repaints the row as focus moves.
 */
package com.quanenor.app.presentation.home

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.R

class NavAdapter(
    private val items: List<NavItem>,
    private val onItemClick: (NavItem) -> Unit
) : RecyclerView.Adapter<NavAdapter.NavViewHolder>() {

    /**
     * Starts at 0, so the first entry looks selected before any click; only setSelected changes
     * it.
     */
    var selectedPosition: Int = 0
        private set

    /**
     * Callers must pass an index within items; the old and new rows are both notified so each is
     * rebound with its new look.
     */
    fun setSelected(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_nav, parent, false)
        return NavViewHolder(view)
    }

    override fun onBindViewHolder(holder: NavViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position == selectedPosition)
    }

    override fun getItemCount(): Int = items.size

    inner class NavViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconText: TextView = itemView.findViewById(R.id.nav_icon)
        private val labelText: TextView = itemView.findViewById(R.id.nav_label)
        private val indicator: View = itemView.findViewById(R.id.nav_indicator)

        fun bind(item: NavItem, isSelected: Boolean) {
            iconText.text = item.icon
            labelText.text = item.label

            if (isSelected) {
                indicator.visibility = View.VISIBLE
                labelText.setTextColor(Color.WHITE)
                itemView.setBackgroundColor(Color.parseColor("#1A1A1A"))
            } else {
                indicator.visibility = View.INVISIBLE
                labelText.setTextColor(Color.parseColor("#808080"))
                itemView.setBackgroundColor(Color.TRANSPARENT)
            }

            // The position is read at click time, not captured at bind, so a moved row reports its
            // current index; NO_POSITION means the row is no longer bound and the click is
            // ignored.
            itemView.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    setSelected(pos)
                    onItemClick(item)
                }
            }

            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = true
            // Focus overrides the bound colours; on focus loss the row compares its current
            // position with selectedPosition to restore the look bind would give, leaving the
            // indicator as bind set it.
            itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.setBackgroundColor(Color.parseColor("#E50914"))
                    labelText.setTextColor(Color.WHITE)
                } else if (bindingAdapterPosition == selectedPosition) {
                    v.setBackgroundColor(Color.parseColor("#1A1A1A"))
                    labelText.setTextColor(Color.WHITE)
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT)
                    labelText.setTextColor(Color.parseColor("#808080"))
                }
            }
        }
    }
}
