/*
 * Holds one guide entry whose start and end are text in the form yyyy-MM-dd HH:mm:ss, read in the
 * device's default time zone. The computed properties reparse those strings on every read, so
 * unreadable times give false for isNow and isPast and empty startTime and endTime.
 */
package com.quanenor.app.domain.model

data class EpgProgram(
    val id: String = "",
    val title: String = "",
    val description: String = "",
    val start: String = "",
    val end: String = "",
    val channelId: String = "",
    val isLive: Boolean = false
) {
    private fun parse(s: String): java.util.Date? =
        try { java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).parse(s) } catch (e: Exception) { null }
    private fun hhmm(s: String): String =
        parse(s)?.let { java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(it) } ?: ""

    /** Running now: start < now < end (both readable). */
    val isNow: Boolean get() { val now = java.util.Date(); val s = parse(start); val e = parse(end); return s != null && e != null && now.after(s) && now.before(e) }
    val isPast: Boolean get() = parse(end)?.let { java.util.Date().after(it) } ?: false
    val startTime: String get() = hhmm(start)
    val endTime: String get() = hhmm(end)
}
