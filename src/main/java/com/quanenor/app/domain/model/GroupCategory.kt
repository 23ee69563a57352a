/*
 * Fixed set of channel groups, each pairing an emoji icon with a French display label.
 */
package com.quanenor.app.domain.model

enum class GroupCategory(val icon: String, val label: String) {
    ALL("📺", "Toutes"),
    FAVORITES("⭐", "Favoris"),
    FRANCE("🇫🇷", "France"),
    SPORT("⚽", "Sport"),
    NEWS("📰", "Info"),
    KIDS("🧒", "Enfants"),
    MUSIC("🎵", "Musique"),
    CINEMA("🎬", "Cinema"),
    DOCUMENTARY("📚", "Documentaire"),
    ENTERTAINMENT("🎭", "Divertissement"),
    /**
     * ARABIC and AFRICAN share the same icon, so only the label or constant tells them apart.
     */
    ARABIC("🌍", "Arabe"),
    TURKISH("🇹🇷", "Turc"),
    LATINO("🌎", "Latino"),
    USA_UK("🇺🇸", "US/UK"),
    GERMAN("🇩🇪", "Allemand"),
    ITALIAN("🇮🇹", "Italien"),
    PORTUGUESE("🇵🇹", "Portugais"),
    AFRICAN("🌍", "Afrique"),
    ASIAN("🌏", "Asie"),
    OTHER("📡", "Autres")
}
