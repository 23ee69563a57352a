package app.actions

/**
 * Estructura para cada elemento de la lista de categorías.
 * [locked] indica si la categoría está bloqueada.
 */
data class CategoryItem(
    val name: String,
    val count: Int,
    var visible: Boolean,
    var locked: Boolean
)
