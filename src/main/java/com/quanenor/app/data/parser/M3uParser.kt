/*
 * Turns M3U playlist text into Channel objects by scanning lines in order. Each #EXTINF line sets
 * the tvg-id, logo, group and display name held in local variables. The first line within the next
 * three that looks like a stream address completes the entry, so a URL line not reached from an
 * #EXTINF is never emitted. Each entry is tagged LIVE, MOVIE or SERIES from keyword and pattern
 * checks in CategoryKeywords on the lowercased group and name.
 */
package com.quanenor.app.data.parser

import android.util.Log
import app.classify.CategoryKeywords
import com.quanenor.app.domain.model.Channel

object M3uParser {

    private const val TAG = "M3U_PARSER"

    fun parse(content: String): List<Channel> {
        val channels = mutableListOf<Channel>()

        Log.d(TAG, "Content length: ${content.length}")
        Log.d(TAG, "First 500 chars: ${content.take(500)}")

        // Removes leading byte order mark characters so the first line begins with its own text.
        val cleanContent = content.trimStart('\uFEFF')
        val lines = cleanContent.trim().lines()

        Log.d(TAG, "Lines count: ${lines.size}")

        var currentName = ""
        var currentGroup = ""
        var currentLogo = ""
        var currentTvgId = ""
        var index = 0

        while (index < lines.size) {
            val line = lines[index].trim()

            if (line.startsWith("#EXTINF")) {
                // Parse EXTINF attributes
                val tvgIdMatch = Regex("""tvg-id="([^"]*?)"""").find(line)
                // Every #EXTINF re-reads each attribute, so one that is absent becomes empty
                // rather than keeping the previous entry's value.
                currentTvgId = tvgIdMatch?.groupValues?.get(1) ?: ""

                val tvgLogoMatch = Regex("""tvg-logo="([^"]*?)"""").find(line)
                currentLogo = tvgLogoMatch?.groupValues?.get(1) ?: ""

                val groupTitleMatch = Regex("""group-title="([^"]*?)"""").find(line)
                currentGroup = groupTitleMatch?.groupValues?.get(1) ?: ""

                // The name is everything after the first comma, e.g. `#EXTINF:-1
                // group-title="News",World News` gives "World News"; with no comma the whole line
                // is used.
                val commaIndex = line.indexOf(",")
                currentName = if (commaIndex != -1) {
                    line.substring(commaIndex + 1).trim()
                } else {
                    line.trim()
                }

                // The stream URL is expected within the next three lines
                var found = false
                var urlIndex = index + 1
                // At most the three following lines are checked, e.g. an #EXTINF at index 10 looks
                // at 11, 12 and 13.
                while (urlIndex < lines.size && urlIndex <= index + 3) {
                    val urlLine = lines[urlIndex].trim()
                    // Any line containing "://" qualifies, whatever its scheme. Other lines need a
                    // .ts ending, "/live/", "get.php" or ".m3u", and lines starting with "#" never
                    // count.
                    if (urlLine.isNotEmpty() && !urlLine.startsWith("#") &&
                        (urlLine.startsWith("http://") || urlLine.startsWith("https://") ||
                                urlLine.startsWith("rtmp://") || urlLine.startsWith("rtsp://") ||
                                urlLine.startsWith("udp://") || urlLine.startsWith("rtp://") ||
                                urlLine.contains("://") || urlLine.endsWith(".ts") ||
                                urlLine.contains("/live/") || urlLine.contains("get.php") ||
                                urlLine.contains(".m3u"))
                    ) {
                        // The literal "vod", "serie" and "film" checks below then match regardless
                        // of case.
                        val group = currentGroup.lowercase().trim()
                        val name = currentName.lowercase().trim()
                        // Order matters: series rules win over movie rules. A movie group that
                        // also has a live keyword becomes LIVE unless it contains "vod". The
                        // patterns are looked for anywhere in the name or group.
                        val contentType = when {
                            CategoryKeywords.matchesAny(group, CategoryKeywords.SERIES_KEYWORDS) ||
                            CategoryKeywords.EPISODE_PATTERN.containsMatchIn(name) ||
                            CategoryKeywords.EPISODE_PATTERN.containsMatchIn(group) ||
                            CategoryKeywords.SEASON_PATTERN.containsMatchIn(name) ||
                            CategoryKeywords.SEASON_PATTERN.containsMatchIn(group) -> "SERIES"
                            CategoryKeywords.matchesAny(group, CategoryKeywords.MOVIE_KEYWORDS) ->
                                if (CategoryKeywords.matchesAny(group, CategoryKeywords.LIVE_KEYWORDS) && !group.contains("vod"))
                                    "LIVE" else "MOVIE"
                            // Fallback for common IPTV M3U patterns
                            CategoryKeywords.YEAR_PATTERN.containsMatchIn(name) && !CategoryKeywords.matchesAny(group, CategoryKeywords.LIVE_KEYWORDS) -> "MOVIE"
                            // Reached only when no rule above applied; e.g. a group "FR | Films"
                            // that matched nothing earlier lowercases to "fr | films", contains "|
                            // film" and becomes MOVIE.
                            group.startsWith("vod") || group.startsWith("[vod]") || group.startsWith("|vod|") -> "MOVIE"
                            group.contains("| serie") || group.contains("|serie") || group.contains("[serie") -> "SERIES"
                            group.contains("| film") || group.contains("|film") || group.contains("[film") -> "MOVIE"
                            else -> "LIVE"
                        }

                        // With no tvg-id the id is "m3u_" plus the hash of URL and name joined by
                        // "|", so it stays the same across parses. Entries sharing a tvg-id share
                        // an id. An empty name becomes "Channel N", N being one more than the
                        // entries added so far.
                        channels.add(
                            Channel(
                                id = if (currentTvgId.isNotEmpty()) currentTvgId
                                else "m3u_${(urlLine + "|" + currentName).hashCode()}",
                                name = currentName.ifEmpty { "Channel ${channels.size + 1}" },
                                logoUrl = currentLogo,
                                groupTitle = currentGroup.ifEmpty { "Autres" },
                                streamUrl = urlLine,
                                tvgId = currentTvgId,
                                contentType = contentType
                            )
                        )
                        // Resumes after the URL line, so option lines between the #EXTINF and its
                        // URL are not scanned again.
                        index = urlIndex + 1
                        found = true
                        break
                    }
                    urlIndex++
                }
                // With no URL in range only one line is consumed, so an #EXTINF among the next
                // lines still starts its own entry.
                if (!found) {
                    index++
                }
                continue
            }
            index++
        }

        val liveCount = channels.count { it.contentType == "LIVE" }
        val movieCount = channels.count { it.contentType == "MOVIE" }
        val seriesCount = channels.count { it.contentType == "SERIES" }
        Log.d(TAG, "Classification: $liveCount LIVE, $movieCount MOVIE, $seriesCount SERIES")
        Log.d(TAG, "Channels found: ${channels.size}")
        channels.take(20).forEach {
            Log.d(TAG, "Channel: ${it.name} | Group: ${it.groupTitle} | URL: ${it.streamUrl.take(80)}")
        }

        return channels
    }
}
