package app.player

/**
 * Plain value holder; equality, hashing and copy come from the data class.
 */
data class ChannelInfo(val id: String, val name: String, val url: String, val groupTitle: String)
