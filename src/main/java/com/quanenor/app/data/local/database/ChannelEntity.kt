package com.quanenor.app.data.local.database

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "channels",
    indices = [
        // ⚡ Composite: cobre type+group (e queries só por type via prefix)
        Index(value = ["contentType", "groupTitle"]),
        // ⚡ Para getFavoritesByType
        Index(value = ["contentType", "isFavorite"]),
        // ⚡ Para queries de recentes (getRecentByType)
        Index(value = ["contentType", "lastWatched"]),
        // ⚡ Para ordenação por nome
        Index(value = ["name"])
    ]
)
/**
 * A second channel with the same id replaces the first on insert.
 */
data class ChannelEntity(
    @PrimaryKey val id: String,
    val name: String,
    val logoUrl: String,
    val groupTitle: String,
    val streamUrl: String,
    val tvgId: String,
    val isFavorite: Boolean = false,
    val playlistId: Long = 0L,
    val contentType: String = "LIVE",
    val lastWatched: Long = 0L
)
