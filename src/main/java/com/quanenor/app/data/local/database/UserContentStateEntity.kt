package com.quanenor.app.data.local.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * User-specific content metadata.
 * Stores favorites and last-watched timestamps.
 */
@Entity(tableName = "user_content_state")
data class UserContentStateEntity(
    @PrimaryKey val contentId: String,
    val isFavorite: Boolean = false,
    val favoritedAt: Long = 0L,
    val lastWatched: Long = 0L
)
