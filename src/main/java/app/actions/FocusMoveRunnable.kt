package app.actions

import com.quanenor.app.presentation.settings.CategoriesDialogFragment

/**
 * Runnable que mueve el foco al item adyacente después de reordenar.
 * [direction] 0 enfoca el siguiente; cualquier otro valor, el anterior.
 */
class FocusMoveRunnable(
    val fragment: CategoriesDialogFragment,
    val fromIdx: Int,
    val direction: Int
) : Runnable {
    override fun run() {
        // Direction 0 means the item moved right, so focus follows it to fromIdx + 1; otherwise to
        // fromIdx - 1.
        val targetPos = if (direction == 0) fromIdx + 1 else fromIdx - 1
        val vh = fragment.categoriesRv.findViewHolderForAdapterPosition(targetPos)
        // The holder is null if that row is not laid out, and then focus stays where it is.
        vh?.itemView?.requestFocus()
    }
}
