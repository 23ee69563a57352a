/*
 * Holds one navigation entry's id, icon text and label, and supplies five default entries with ids
 * 0 to 4.
 */
package com.quanenor.app.presentation.home

data class NavItem(
    val id: Int,
    val icon: String,
    val label: String
) {
    companion object {
        fun getDefaultItems(): List<NavItem> = listOf(
            NavItem(0, "📺", "Live"),
            NavItem(1, "🎬", "Films"),
            NavItem(2, "📺", "Series"),
            NavItem(3, "⚙️", "Config"),
            NavItem(4, "🧪", "Demo")
        )
    }
}
