/*
 * Checks M3uParser: how entries are classified as LIVE, MOVIE or SERIES from their name and group,
 * and how attributes, URL and id are taken from each entry. Each classification case is parsed as
 * a one-entry playlist.
 */
package com.quanenor.app.data.parser

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class M3uParserTest {

    /**
     * Wraps one name and group in a minimal playlist with a single URL, so exactly one entry comes
     * back.
     */
    private fun typeOf(name: String, group: String) =
        M3uParser.parse("#EXTM3U\n#EXTINF:-1 group-title=\"$group\",$name\nhttp://h/s.ts\n").single().contentType

    @Test fun classificationRules() {
        val cases = listOf(
            Triple("Any", "Series Drama", "SERIES"),       // series keyword in the group
            Triple("Harbor S01E02", "Misc", "SERIES"),     // episode pattern inside the name
            Triple("Harbor", "Saison 2", "SERIES"),        // season pattern ("saison" is also a keyword)
            Triple("Night Chase", "Movies Action", "MOVIE"),
            Triple("Match", "Sport Movies", "LIVE"),       // movie keyword + live keyword, no "vod"
            Triple("Match", "VOD Sport", "MOVIE"),         // ... unless the group says vod
            Triple("Avatar (2009)", "Misc", "MOVIE"),      // year in the name
            Triple("Concert (2009)", "Music", "LIVE"),     // year rule does not apply to live groups
            Triple("News 24", "News", "LIVE"),
        )
        // The assert message carries the name and group, so a failure shows which case broke.
        for ((name, group, type) in cases) assertEquals("$name | $group", type, typeOf(name, group))
    }

    @Test fun entriesTakeAttributesAndTheUrlWithinThreeLines() {
        // Starts with a byte-order mark before the header, and puts an option line between the
        // first EXTINF and its URL.
        val list = M3uParser.parse("\uFEFF#EXTM3U\n#EXTINF:-1 tvg-id=\"n1\" tvg-logo=\"http://l/1.png\" group-title=\"News\",News 1\n" +
            "#EXTVLCOPT:http-user-agent=x\nhttp://h/1.ts\n#EXTINF:-1,Bare\nhttp://h/2.ts\n#EXTINF:-1,No Url\n")
        assertEquals(listOf("n1", "News 1", "http://l/1.png", "News", "http://h/1.ts"), list[0].let { listOf(it.id, it.name, it.logoUrl, it.groupTitle, it.streamUrl) })
        // The last entry has no URL after it and is dropped, leaving two.
        assertEquals(2, list.size)
        // An entry without group-title falls into the default group Autres.
        assertEquals(listOf("Bare", "Autres"), listOf(list[1].name, list[1].groupTitle))
        assertEquals("m3u_" + ("http://h/2.ts|Bare").hashCode(), list[1].id)
    }
}
