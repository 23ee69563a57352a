/*
 * The three playlist source kinds; Playlist defaults to M3U.
 */
package com.quanenor.app.domain.model

enum class PlaylistType {
    M3U, XTREAM, STALKER
}
