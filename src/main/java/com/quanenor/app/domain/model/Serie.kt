/*
 * Immutable value holding a series' text details and its seasons, with every field defaulting to
 * empty.
 */
package com.quanenor.app.domain.model

data class Serie(
    val id: String = "",
    val name: String = "",
    val coverUrl: String = "",
    val plot: String = "",
    val cast: String = "",
    val genre: String = "",
    val rating: String = "",
    val seasons: List<Season> = emptyList()
)
