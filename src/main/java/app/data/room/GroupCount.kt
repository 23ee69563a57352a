package app.data.room

/** A group title with its count. */
data class GroupCount(
    val groupTitle: String,
    val count: Int
)
