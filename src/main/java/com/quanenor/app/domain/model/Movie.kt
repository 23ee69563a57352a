/*
 * One film's stream and poster addresses plus descriptive text; rating, year and duration are
 * plain strings, and every field defaults to empty.
 */
package com.quanenor.app.domain.model

data class Movie(
    val id: String = "",
    val name: String = "",
    val streamUrl: String = "",
    val posterUrl: String = "",
    val plot: String = "",
    val cast: String = "",
    val director: String = "",
    val genre: String = "",
    val rating: String = "",
    val year: String = "",
    val duration: String = "",
    val containerExtension: String = ""
)
