/*
 * Small extension helpers: a short Toast on any Context, and a field-by-field mapping between the
 * database ChannelEntity and the domain Channel.
 */
package com.quanenor.app.core.utils

import android.content.Context
import android.widget.Toast
import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.domain.model.Channel

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun ChannelEntity.toDomain(): Channel = Channel(
    id = id,
    name = name,
    logoUrl = logoUrl,
    groupTitle = groupTitle,
    streamUrl = streamUrl,
    tvgId = tvgId,
    isFavorite = isFavorite,
    contentType = contentType,
    lastWatched = lastWatched
)

fun Channel.toEntity(playlistId: Long = 0): ChannelEntity = ChannelEntity(
    id = id,
    name = name,
    logoUrl = logoUrl,
    groupTitle = groupTitle,
    streamUrl = streamUrl,
    tvgId = tvgId,
    isFavorite = isFavorite,
    playlistId = playlistId,
    contentType = contentType,
    lastWatched = lastWatched
)
