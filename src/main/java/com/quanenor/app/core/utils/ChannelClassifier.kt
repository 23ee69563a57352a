/*
 * Sorts playlist group titles into GroupCategory buckets by case-insensitive keyword search, and
 * reads a quality tag out of channel names. classify scans the ordered categoryKeywords table and
 * returns the first category whose keyword list has a substring hit, falling back to OTHER.
 * classifyAll runs classify over a list and groups the titles by the result. detectQuality works
 * on its own, on the uppercased name with a fixed check order. The object holds no mutable state,
 * only the read-only keyword table.
 */
package com.quanenor.app.core.utils

import com.quanenor.app.domain.model.GroupCategory

/**
 * Keyword-based channel classifier.
 * Categorizes group titles into regions and genres such as France, USA/UK, Arabic, Sport, Cinema, News, Kids, etc.
 */
object ChannelClassifier {

    // Keywords per category; the first category with a matching keyword wins
    private val categoryKeywords = mapOf(
        GroupCategory.FRANCE to listOf(
            "france", "french", "fr |", "fr:", "tf1", "m6", "canal", "bfm",
            "rmc", "arte", "france 2", "france 3", "france 5"
        ),
        GroupCategory.SPORT to listOf(
            "sport", "bein", "rmc sport", "eurosport", "espn", "dazn",
            "foot", "football", "soccer", "nba", "nfl", "boxing", "ufc", "fight"
        ),
        GroupCategory.NEWS to listOf(
            "news", "info", "actualite", "cnews", "lci", "bfm", "cnn",
            "bbc news", "al jazeera", "france 24", "journal"
        ),
        GroupCategory.KIDS to listOf(
            "kids", "enfant", "cartoon", "disney", "nick", "nickelodeon",
            "boomerang", "tiji", "gulli", "piwi", "baby"
        ),
        GroupCategory.MUSIC to listOf(
            "music", "musique", "mtv", "trace", "nrj", "m6 music",
            "mezzo", "melody", "vh1"
        ),
        GroupCategory.CINEMA to listOf(
            "cinema", "movie", "film", "hbo", "netflix", "paramount",
            "ocs", "cine", "action", "thriller", "horror", "comedy"
        ),
        GroupCategory.DOCUMENTARY to listOf(
            "documentary", "documentaire", "doc", "national geo", "nat geo",
            "discovery", "animal", "history", "science", "planete"
        ),
        GroupCategory.ENTERTAINMENT to listOf(
            "entertainment", "divertissement", "tnt", "general", "variete", "comedie"
        ),
        GroupCategory.ARABIC to listOf(
            "arab", "arabe", "arabic", "mbc", " al ", "beur", "rotana",
            "maghreb", "tunisia", "morocco", "maroc", "algerie", "algeria"
        ),
        GroupCategory.TURKISH to listOf(
            "turk", "turkey", "turkish", "tr:", "tr |", "tr_"
        ),
        GroupCategory.LATINO to listOf(
            "latino", "latin", "spanish", "espanol", "hispano",
            "mexico", "brazil", "brasil", "portugal"
        ),
        GroupCategory.USA_UK to listOf(
            "usa", "us:", "us |", "uk:", "uk |", "english", "anglais",
            "american", "british", "abc", "nbc", "cbs", "fox"
        ),
        GroupCategory.GERMAN to listOf(
            "german", "deutsch", "de:", "de |", "ard", "zdf", "sat.1", "rtl"
        ),
        GroupCategory.ITALIAN to listOf(
            "italy", "italian", "italiano", "it:", "it |", "rai"
        ),
        GroupCategory.PORTUGUESE to listOf(
            "portug", "pt:", "pt |", "brasileiro"
        ),
        GroupCategory.AFRICAN to listOf(
            "afri", "africa", "nollywood", "senegal", "cameroun",
            "cote d'ivoire", "congo"
        ),
        GroupCategory.ASIAN to listOf(
            "asia", "asian", "japan", "korea", "korean", "chinese",
            "china", "india", "indian", "hindi", "bollywood", "thai"
        )
    )

    /**
     * Classify a group title into a category based on keywords.
     */
    fun classify(groupName: String): GroupCategory {
        // lowercase() uses the invariant locale, so every keyword must be written in lowercase or
        // it can never match.
        val lowerName = groupName.lowercase()

        // mapOf keeps insertion order, so the table's order is the priority: "BFM TV" becomes "bfm
        // tv", hits "bfm" under FRANCE and never reaches NEWS, which also lists "bfm".
        for ((category, keywords) in categoryKeywords) {
            // Plain substring test, not whole words; the leading space lets " al " match only a
            // word "al", not the end of "national" or "local".
            if (keywords.any { " $lowerName".contains(it) }) {
                return category
            }
        }
        // Reached when no keyword is a substring of the padded title, including when the title is
        // empty.
        return GroupCategory.OTHER
    }

    /**
     * Organize all groups into categorized buckets.
     */
    fun classifyAll(groups: List<String>): Map<GroupCategory, List<String>> {
        // Buckets appear in the order their first title is seen, and a category with no titles
        // gets no key rather than an empty list.
        val result = mutableMapOf<GroupCategory, MutableList<String>>()

        for (group in groups) {
            val category = classify(group)
            // Each title keeps its input order within its bucket, and duplicate titles are kept as
            // separate entries.
            result.getOrPut(category) { mutableListOf() }.add(group)
        }

        return result
    }

    /**
     * Detect quality from markers in the channel name.
     */
    fun detectQuality(channelName: String): String {
        val name = channelName.uppercase()
        return when {
            // Order matters because the markers nest: "UHD" and "FHD" both contain "HD", so the
            // longer marks are checked first, and "Canal FHD" yields "FHD" rather than "HD".
            name.contains("4K") || name.contains("UHD") -> "4K"
            name.contains("FHD") || name.contains("1080") || name.contains("FULL HD") -> "FHD"
            name.contains("HD") || name.contains("720") -> "HD"
            // An empty result means no marker was found; all tests are plain substring checks, so
            // a marker inside a longer word also counts.
            name.contains("SD") || name.contains("480") || name.contains("LQ") -> "SD"
            else -> ""
        }
    }
}
