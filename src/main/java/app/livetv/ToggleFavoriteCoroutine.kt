/*
 * Flips the favorite flag of a loaded channel, then reloads the selected group and category
 * counts.
 */
package app.livetv

class ToggleFavoriteCoroutine(
    val channelId: String,
    val viewModel: LiveTvViewModel
) {
    suspend operator fun invoke() {
        // Nothing happens when the id is not in the current list.
        val channel = viewModel.channelsState.value.find { c -> c.id == channelId }
        if (channel != null) {
            val newFav = !channel.isFavorite
            viewModel.channelDao.setFavorite(channelId, newFav)
            viewModel.selectGroup(viewModel.selectedGroup.value)
            viewModel.loadCategories()
        }
    }
}
