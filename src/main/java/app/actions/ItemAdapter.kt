/*
 * The secondary constructor chosen fixes the mode. The MultiActionLambda overload gives mode 0,
 * which inflates item_section rows bound to SettingsItem entries. The nullable Function1 overload
 * gives mode 1, which builds plain TextView rows in code bound to CharSequence entries. Items are
 * untyped, so every element must match the cast its mode uses in onBindViewHolder. Click and focus
 * handling is delegated to ClickListener, FocusListener and ItemClickListener, which receive this
 * adapter or the holder.
 */
package app.actions

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.presentation.handlers.MultiActionLambda
import app.multiscreen.ItemClickListener
import app.multiscreen.TextViewHolder
import app.presentation.binding.ClickListener
import app.presentation.binding.FocusListener
import com.quanenor.app.R

/**
 * Adapter with two layouts: mode 0 shows settings entries with icons,
 * mode 1 shows plain focusable text rows.
 */
class ItemAdapter private constructor(val mode: Int, val items: List<*>, val action: Function1<*, *>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	constructor(items: List<*>, action: MultiActionLambda) : this(0, items, action)

	constructor(items: List<*>, action: Function1<*, *>?) : this(1, items, action)

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (mode) {
			0 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_section, parent, false)
                ItemViewHolder(this, itemView)
            }
			else -> {
                // Mode 1 rows are built without a layout file. FocusScaleListener(13) reaches its
                // fallback branch and swaps the background between two fixed colors on focus.
                TextViewHolder(
                    TextView(parent.context).apply {
                        setTextColor(Color.WHITE)
                        textSize = 14f
                        // setPadding takes raw pixels, so this padding does not scale with screen
                        // density.
                        setPadding(16, 14, 16, 14)
                        setBackgroundColor(Color.parseColor("#1A1A1A"))
                        isFocusable = true
                        isFocusableInTouchMode = true
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        onFocusChangeListener = FocusScaleListener(13)
                    }
                )
            }
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		when (mode) {
			0 -> {
    val vh = holder as ItemViewHolder
    val item = items[position] as SettingsItem
    vh.iconView.setImageResource(item.iconRes)
    vh.titleView.text = item.label
    // Listeners are replaced on every bind, so a recycled row never keeps the previous item's
    // click or focus target.
    vh.itemView.setOnClickListener(ClickListener(vh.parentAdapter, 2, item))
    vh.itemView.onFocusChangeListener = FocusListener(2, vh)
}
			else -> {
    val vh = holder as TextViewHolder
    val text = items[position] as CharSequence
    vh.label.let {
        it.text = text
        // ItemClickListener receives the bind-time position, mode 1 and this adapter.
        it.setOnClickListener(ItemClickListener(position, 1, this))
    }
}
		}
	}

	/**
	 * Both modes report the size of items.
	 */
	override fun getItemCount(): Int {
		return when (mode) {
			0 -> items.size
			else -> items.size
		}
	}
}
