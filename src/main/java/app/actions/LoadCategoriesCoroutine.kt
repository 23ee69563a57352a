package app.actions

import android.view.View
import android.widget.TextView
import com.quanenor.app.R
import com.quanenor.app.data.local.database.ChannelDao
import com.quanenor.app.presentation.settings.CategoriesDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Construye la lista de categorías de [CategoriesDialogFragment]: primero las del orden guardado que
 * sigan existiendo y después el resto; sin orden guardado, en el orden de la consulta.
 * La DB se consulta en IO. Sin categorías se muestra el texto de lista vacía.
 */
suspend fun loadCategories(
    fragment: CategoriesDialogFragment,
    categoryOrder: List<String>,
    hiddenCategories: Set<String>,
    lockedCategories: Set<String>,
    db: ChannelDao,
    baseType: String,
) {
    // Only the query runs on IO. The list and views are changed on the caller's dispatcher, which
    // must be the main thread.
    val counts = withContext(Dispatchers.IO) { groupCounts(db, baseType) }
    // Cleared first so a reload replaces the old list instead of appending to it.
    fragment.categories.clear()

    val items = fragment.categories
    if (categoryOrder.isNotEmpty()) {
        // Saved names missing from counts are dropped. A name repeated in categoryOrder adds that
        // category twice.
        for (selected in categoryOrder) {
            val group = counts.firstOrNull { it.groupTitle == selected }
            if (group != null) {
                val title = group.groupTitle
                items.add(CategoryItem(title, group.count, title !in hiddenCategories, title in lockedCategories))
            }
        }
        // Categories not in the saved order go last, in query order.
        for (group in counts) {
            if (group.groupTitle !in categoryOrder) {
                val title = group.groupTitle
                items.add(CategoryItem(title, group.count, title !in hiddenCategories, title in lockedCategories))
            }
        }
    } else {
        for (group in counts) {
            val title = group.groupTitle
            items.add(CategoryItem(title, group.count, title !in hiddenCategories, title in lockedCategories))
        }
    }

    val adapter = fragment.adapter
    // The adapter gets a copy, so later changes to categories need another assignment.
    adapter.items = items.toList()
    adapter.notifyDataSetChanged()

    // This is null when the fragment has no view, and then only the list's visibility changes.
    val emptyView = fragment.view?.findViewById<TextView>(R.id.status_text)
    if (items.isEmpty()) {
        emptyView?.visibility = View.VISIBLE
        fragment.categoriesRv.visibility = View.GONE
    } else {
        emptyView?.visibility = View.GONE
        fragment.categoriesRv.visibility = View.VISIBLE
    }
}
