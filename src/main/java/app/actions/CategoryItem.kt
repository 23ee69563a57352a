package app.actions

/**
 * Estructura para cada elemento de la lista de categorías.
 * [isLocked] indica si la categoría está bloqueada.
 */
data class CategoryItem(
    val name: String,
    val count: Int,
    var isVisible: Boolean,
    var isLocked: Boolean
)
