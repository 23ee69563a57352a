/*
 * Converts channels between the database entity and the domain model in both directions. The
 * entity also carries a playlistId that Channel lacks, so toChannelEntity takes it as a parameter
 * and toChannel drops it.
 */
package app.classify

import com.quanenor.app.data.local.database.ChannelEntity
import com.quanenor.app.domain.model.Channel

fun ChannelEntity.toChannel(): Channel {
    // Named arguments here mean the field order of Channel's constructor does not matter, unlike
    // the positional call below.
    return Channel(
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
}

/**
 * Positional arguments must follow ChannelEntity's parameter order, in which playlistId comes
 * before contentType.
 */
fun Channel.toChannelEntity(playlistId: Long): ChannelEntity {
    return ChannelEntity(
        id,
        name,
        logoUrl,
        groupTitle,
        streamUrl,
        tvgId,
        isFavorite,
        playlistId,
        contentType,
        lastWatched
    )
}
