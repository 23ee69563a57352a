package com.quanenor.app.data.remote.xtream

import com.google.gson.JsonObject

// Extension helpers pour JsonObject
fun JsonObject.safeInt(key: String, default: Int = 0): Int {
    // Accepts JSON numbers or numeric strings such as "12". Missing, null or non-numeric values
    // give default.
    val element = get(key)
    if (element == null || element.isJsonNull) return default
    return try {
        element.asInt
    } catch (_: Exception) {
        element.asString.toIntOrNull() ?: default
    }
}

fun JsonObject.safeString(key: String): String = try {
    get(key)?.asString ?: ""
} catch (_: Exception) { "" }
