/*
 * Maps the saved wallpaper theme name to a pair of dark colours, and also holds two byte-range
 * helpers that do not touch the theme code. loadWallpaperColors reads wallpaper_theme from the
 * same preferences file the player launcher uses. It returns a WallpaperColorRange built from the
 * matching hex constants.
 */
package app.classify

import android.content.Context
import android.graphics.Color
import com.quanenor.app.MainActivity

/**
 * Each theme pairs a lighter first colour with a darker second one, e.g. #0D0D12 then #060608 for
 * the default.
 */
private const val DARK_NAVY = "#0D0D12"
private const val DARK_SLATE = "#060608"
private const val MIDNIGHT_BLUE = "#0A1628"
private const val MIDNIGHT_DEEP = "#040A14"
private const val DARK_FOREST = "#0A1A0E"
private const val FOREST_DEEP = "#040A06"
private const val DARK_PURPLE = "#140A1E"
private const val PURPLE_DEEP = "#08040E"
private const val DARK_CRIMSON = "#1A0A0E"
private const val CRIMSON_DEEP = "#0A0406"
private const val DARK_CHARCOAL = "#141414"
private const val CHARCOAL_DEEP = "#080808"

/**
 * No bounds are checked, so an offset plus byteCount past either array throws
 * ArrayIndexOutOfBoundsException; a byteCount of 0 returns true.
 */
fun arrayRangeEquals(a: ByteArray, aOffset: Int, bOffset: Int, b: ByteArray, byteCount: Int): Boolean {
    for (i in 0 until byteCount) {
        if (a[i + aOffset] != b[i + bOffset]) {
            return false
        }
    }
    return true
}

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // OR-ing the two values is negative if either is negative. Writing size - offset < byteCount
    // avoids overflowing offset + byteCount. Example: size 10, offset 8, count 3 gives 2 < 3, so
    // it throws.
    if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

fun loadWallpaperColors(activity: MainActivity): WallpaperColorRange {
    val theme = activity.getSharedPreferences("shine_player_prefs", Context.MODE_PRIVATE).getString("wallpaper_theme", "default") ?: "default"
    // Any unmatched name, including the "default" fallback, gets the navy and slate pair.
    return when (theme) {
        "midnight" -> WallpaperColorRange(Color.parseColor(MIDNIGHT_BLUE), Color.parseColor(MIDNIGHT_DEEP))
        "forest" -> WallpaperColorRange(Color.parseColor(DARK_FOREST), Color.parseColor(FOREST_DEEP))
        "purple" -> WallpaperColorRange(Color.parseColor(DARK_PURPLE), Color.parseColor(PURPLE_DEEP))
        "crimson" -> WallpaperColorRange(Color.parseColor(DARK_CRIMSON), Color.parseColor(CRIMSON_DEEP))
        "charcoal" -> WallpaperColorRange(Color.parseColor(DARK_CHARCOAL), Color.parseColor(CHARCOAL_DEEP))
        else -> WallpaperColorRange(Color.parseColor(DARK_NAVY), Color.parseColor(DARK_SLATE))
    }
}
