/*
 * One playlist source: name, address, type (M3U by default), optional credentials or MAC address,
 * and last update time.
 */
package com.quanenor.app.domain.model

data class Playlist(
    val id: Long = 0,
    val name: String = "",
    val url: String = "",
    val type: PlaylistType = PlaylistType.M3U,
    val username: String = "",
    val password: String = "",
    val macAddress: String = "",
    val lastUpdated: Long = 0
)
