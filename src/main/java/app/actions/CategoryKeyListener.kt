package app.actions

import android.view.KeyEvent
import android.view.View
import com.quanenor.app.presentation.settings.CategoriesDialogFragment
import java.util.Collections

/**
 * Listener de teclado de cada categoría en [CategoriesDialogFragment].
 * DPAD-izq/der intercambian la categoría con el vecino (`Collections.swap`)
 * y mueven el foco al sitio nuevo (delegado a [FocusMoveRunnable]). Otros botones o acciones se ignoran.
 */
class CategoryKeyListener(
    val fragment: CategoriesDialogFragment,
    val holder: CategoryViewHolder,
) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_DOWN is handled, so each press swaps at most once.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                val from = holder.adapterPosition
                // At the list edge the key is still consumed, so focus does not leave the row.
                if (from > 0) move(from, from - 1, 1)
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                val from = holder.adapterPosition
                // NO_POSITION (-1) while the row is rebound moves nothing.
                if (from >= 0 && from < fragment.categories.size - 1) move(from, from + 1, 0)
                return true
            }
        }
        return false
    }

    /**
     * direction 0 means a move right and 1 a move left, as FocusMoveRunnable expects.
     */
    private fun move(from: Int, to: Int, direction: Int) {
        Collections.swap(fragment.categories, from, to)
        val adapter = fragment.adapter
        adapter.notifyItemMoved(from, to)
        // adapter.items is a copy and must be reassigned after every swap in categories.
        adapter.items = fragment.categories.toList()
        adapter.notifyDataSetChanged()
        fragment.saveCategoryOrder()
        // Posted so focus moves after the adapter rebinds the moved rows.
        fragment.categoriesRv.post(FocusMoveRunnable(fragment, from, direction))
    }
}
