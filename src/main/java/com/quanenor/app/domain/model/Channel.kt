/*
 * In the parsers here contentType is LIVE, MOVIE or SERIES, and Xtream live streams keep the LIVE
 * default.
 */
package com.quanenor.app.domain.model

data class Channel(
    val id: String = "",
    val name: String = "",
    val logoUrl: String = "",
    val groupTitle: String = "",
    val streamUrl: String = "",
    val tvgId: String = "",
    val isFavorite: Boolean = false,
    val contentType: String = "LIVE",
    val lastWatched: Long = 0L
)
