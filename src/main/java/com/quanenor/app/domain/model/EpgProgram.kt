package com.quanenor.app.domain.model

/**
 * start and end are kept as plain strings and not parsed here.
 */
data class EpgProgram(
    val id: String = "",
    val title: String = "",
    val description: String = "",
    val start: String = "",
    val end: String = "",
    val channelId: String = "",
    val isLive: Boolean = false
)
