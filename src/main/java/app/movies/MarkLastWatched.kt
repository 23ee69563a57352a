package app.movies

/**
 * Stores the current wall-clock time in epoch milliseconds.
 */
suspend fun MoviesViewModel.markLastWatched(str: String) {
    channelDao.setLastWatched(str, System.currentTimeMillis())
}
