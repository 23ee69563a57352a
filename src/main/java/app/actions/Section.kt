package app.actions

/**
 * Section : un en-tête [header], ses lignes [lines]
 * et des sous-lignes [subLines] (vides par défaut).
 */
data class Section(
    val header: String,
    val lines: List<Any?>,
    val subLines: List<Any?> = emptyList()
)
