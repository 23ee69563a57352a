/*
 * Stores the current time in milliseconds as the channel's last-watched time.
 */
package app.livetv

class UpdateLastWatchedCoroutine(
    val channelId: String,
    val viewModel: LiveTvViewModel
) {
    suspend operator fun invoke() {
        viewModel.channelDao.setLastWatched(channelId, System.currentTimeMillis())
    }
}
