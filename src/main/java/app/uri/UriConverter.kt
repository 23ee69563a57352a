package app.uri

import android.content.ContentResolver
import android.content.res.Resources
import android.net.Uri
import imageloading.CacheKeyContext
import imageutil.isAssetUri
import java.io.File
import java.nio.ByteBuffer
import network.ResponseWrapper

/** Maps image data to another form; [kind] selects which mapping is applied. */
class UriConverter(val kind: Int) {
    /**
     * Each kind casts data to its own type, so passing any other type throws ClassCastException.
     */
    fun convert(data: Any, options: CacheKeyContext): Any? = when (kind) {
        // Byte array to buffer.
        0 -> ByteBuffer.wrap(data as ByteArray)
        // Absolute file URI (but not an asset URI) to a file.
        1 -> (data as Uri).takeIf {
            !isAssetUri(it) && (it.scheme == null || it.scheme == ContentResolver.SCHEME_FILE)
        }?.let { input ->
            input.path.orEmpty().takeIf { it.isNotEmpty() && it[0] == '/' }?.let {
                // A path with no segments, such as "/", maps to null.
                if (input.pathSegments.lastOrNull() == null) {
                    null
                } else if (input.scheme == ContentResolver.SCHEME_FILE) {
                    input.path?.let(::File)
                } else {
                    // With no scheme, the whole URI string is the path, e.g. "/sdcard/a.jpg".
                    File(input.toString())
                }
            }
        }
        2 -> (data as ResponseWrapper).data
        // Resource id to an android.resource URI, if the resource exists.
        3 -> {
            val context = options.context
            val resId = (data as Number).toInt()
            // getResourceEntryName throws NotFoundException for an unknown id, which counts as
            // absent.
            val exists = try {
                context.resources.getResourceEntryName(resId) != null
            } catch (e: Resources.NotFoundException) {
                false
            }
            if (exists) Uri.parse("android.resource://${context.packageName}/$resId") else null
        }
        // android.resource URI with type and name to one with the numeric resource id.
        4 -> {
            val uri = data as Uri
            if (uri.scheme == "android.resource") {
                val authority = uri.authority
                if (authority != null && !authority.isBlank() && uri.pathSegments.size == 2) {
                    val packageName = uri.authority ?: ""
                    val resources = options.context.packageManager.getResourcesForApplication(packageName)
                    val pathSegments = uri.pathSegments
                    val type = pathSegments[0]
                    val identifier = resources.getIdentifier(pathSegments[1], type, packageName)
                    // getIdentifier returns 0 for an unknown name, so this throws
                    // IllegalStateException instead of returning null.
                    check(identifier != 0) { "Invalid android.resource URI: $uri" }
                    Uri.parse("android.resource://$packageName/$identifier")
                } else {
                    null
                }
            } else {
                null
            }
        }
        else -> Uri.parse(data as String)
    }
}
