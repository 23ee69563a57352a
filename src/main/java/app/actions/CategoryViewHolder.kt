/*
 * Holds one inflated category row for the adapter's category mode; the four TextViews are looked
 * up once at construction, and the adapter reference lets each row reach the click callback and
 * the dialog fragment.
 */
package app.actions

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanenor.app.R

// ─────────────────────────────────────────────────────────────────────────────
// Categories ViewHolder (tipo 0)
// ─────────────────────────────────────────────────────────────────────────────

class CategoryViewHolder(
    val adapter: MultiTypeAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {
    val iconView: TextView  = view.findViewById(R.id.category_visibility_icon)
    val nameView: TextView  = view.findViewById(R.id.category_name)
    val countView: TextView = view.findViewById(R.id.category_count)
    val lockView: TextView  = view.findViewById(R.id.category_lock)
}
