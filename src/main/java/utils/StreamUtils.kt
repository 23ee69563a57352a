/*
 * Holds one process-wide, nullable display flag; null means it has not been set yet.
 */
package utils

/** Process-wide display flag: set by MainActivity from the display_mode preference (TV or phone layout). */
object StreamUtils {
    @JvmField
    var tvMode: Boolean? = null
}
