/*
 * Pairs a group name with the count shown beside it in the group list.
 */
package app.livetv

data class GroupWithCount(
    val name: String,
    val count: Int
)
