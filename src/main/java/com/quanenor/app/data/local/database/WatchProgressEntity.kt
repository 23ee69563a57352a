/*
 * Room row in watch_progress holding one content item's playback position, duration, update time,
 * channel, label and stream URL.
 */
package com.quanenor.app.data.local.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "watch_progress")
data class WatchProgressEntity(
    @PrimaryKey val contentId: String,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val updatedAt: Long = 0,
    val channelId: String = "",
    val label: String = "",
    val streamUrl: String = ""
)
