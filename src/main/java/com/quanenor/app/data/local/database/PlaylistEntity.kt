/*
 * Playlist row whose default id of 0 lets Room assign the next key on insert, and whose
 * lastUpdated defaults to the creation time.
 */
package com.quanenor.app.data.local.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playlists")
data class PlaylistEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val url: String,
    val type: String,
    val username: String = "",
    val password: String = "",
    val macAddress: String = "",
    val lastUpdated: Long = System.currentTimeMillis()
)
