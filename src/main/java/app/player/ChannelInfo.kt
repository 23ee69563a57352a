/*
 * Immutable value holding a channel's id, name, stream URL and group title.
 */
package app.player

data class ChannelInfo(val channelId: String, val channelName: String, val streamUrl: String, val groupTitle: String)
