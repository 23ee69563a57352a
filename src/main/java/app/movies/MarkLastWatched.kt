/*
 * Stores the current epoch-millisecond time as the movie's last-watched timestamp.
 */
package app.movies

suspend fun MoviesViewModel.markLastWatched(movieId: String) {
    channelDao.setLastWatched(movieId, System.currentTimeMillis())
}
