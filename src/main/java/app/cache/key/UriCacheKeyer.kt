/*
 * Builds a cache key from a Uri. For android.resource Uris it appends the current night-mode bits,
 * so day and night resources get separate entries.
 */
package app.cache.key

import android.content.res.Configuration
import android.net.Uri
import app.request.CacheKeyOptions

class UriCacheKeyer : CacheKeyer {
    override fun key(data: Uri, options: CacheKeyOptions): String {
        return if (data.scheme == "android.resource") {
            val uiModeFlag = options.androidContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            data.toString() + "-" + uiModeFlag
        } else {
            data.toString()
        }
    }
}
