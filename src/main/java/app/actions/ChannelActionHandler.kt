/*
 * Maps list items by a fixed kind through invoke, and through its companion either plays a live
 * channel or opens a movie or series detail screen. actionKind, set at construction, decides how
 * invoke casts and reads each item. The companion functions stand alone and need a Context that is
 * the activity hosting fragmentContainer.
 */
package app.actions

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.classify.playStream
import com.quanenor.app.R
import com.quanenor.app.data.local.database.AppDatabase
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.presentation.movies.MovieDetailFragment
import com.quanenor.app.presentation.series.SeriesDetailFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * An actionKind of 0 expects CategoryItem items, while 1 and every other value expect Channel. An
 * item of the wrong type throws ClassCastException at the cast.
 */
class ChannelActionHandler(
    private val actionKind: Int
) : kotlin.jvm.functions.Function1<Any?, Any?> {

    override fun invoke(item: Any?): Any? {
        return when (actionKind) {
            0 -> {
                val category = item as CategoryItem
                // Kind 0 returns the category name, while the Channel branches evaluate to Unit
                // after the cast.
                category.name
            }
            1 -> {
                val channel = item as Channel
            }
            else -> {
                val channel = item as Channel
            }
        }
    }

    /** Search results: a live channel plays (last-watched stamped), a movie or series opens its detail screen. */
    companion object {
        fun playChannel(context: Context, channel: Channel) {
            // The last-watched stamp runs in a scope bound to no lifecycle, and playback starts
            // without waiting for it to finish.
            CoroutineScope(Dispatchers.IO).launch {
                AppDatabase.getDatabase(context).channelDao().setLastWatched(channel.id, System.currentTimeMillis())
            }
            context.playStream(channel.streamUrl, channel.name, channel.id, isLive = true)
        }

        fun openDetail(context: Context, channel: Channel) {
            // Only the exact contentType "SERIES" opens the series screen, and every other value
            // opens the movie screen.
            val detail = if (channel.contentType == "SERIES") {
                SeriesDetailFragment().apply {
                    arguments = Bundle().apply {
                        // This strips the prefix to get the series id, so "series_42" becomes
                        // "42". An id without the prefix passes through unchanged.
                        putString("series_id", channel.id.removePrefix("series_"))
                        putString("series_name", channel.name)
                        putString("series_cover", channel.logoUrl)
                        putString("series_genre", channel.groupTitle)
                        putString("series_plot", "")
                    }
                }
            } else {
                MovieDetailFragment().apply {
                    arguments = Bundle().apply {
                        putString("movie_name", channel.name)
                        putString("movie_poster", channel.logoUrl)
                        putString("movie_plot", "")
                        putString("movie_url", channel.streamUrl)
                        putString("movie_id", channel.id)
                        putString("movie_genre", channel.groupTitle)
                        putString("movie_rating", "")
                        // The extension comes from the URL's last path segment. For example,
                        // ".../movie/5/123.mkv" gives "123.mkv" and then "mkv", while a segment
                        // with no dot, such as ".../123", gives the "mp4" default.
                        putString("movie_ext", channel.streamUrl.substringAfterLast('/').substringAfterLast('.', "mp4"))
                    }
                }
            }
            (context as FragmentActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, detail)
                .addToBackStack(null)
                .commit()
        }
    }
}
