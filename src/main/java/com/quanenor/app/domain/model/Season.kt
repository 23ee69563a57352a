/*
 * One season's number and name with its episodes, an empty list by default.
 */
package com.quanenor.app.domain.model

data class Season(
    val seasonNumber: Int = 0,
    val name: String = "",
    val episodes: List<Episode> = emptyList()
)
