/*
 * One episode's number, stream address and text details, each defaulting to empty or zero.
 */
package com.quanenor.app.domain.model

data class Episode(
    val id: String = "",
    val episodeNumber: Int = 0,
    val title: String = "",
    val streamUrl: String = "",
    val containerExtension: String = "",
    val plot: String = "",
    val duration: String = ""
)
