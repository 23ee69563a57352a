package app.classify;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.text.Regex;

/**
 * Keyword lists and regular expressions for the movie, series and live categories; abstract, so it
 * is never instantiated. Every keyword and pattern is lowercase. EPISODE_PATTERN takes one or two
 * digits on each side, so "s01e01" and "s1 e2" match. SEASON_PATTERN takes any number of digits,
 * as in "season 10". YEAR_PATTERN needs exactly four digits in parentheses, so "(2020)" matches
 * and "(20201)" does not.
 */
public abstract class CategoryKeywords {

    /** Keywords spécifiques aux films */
    public static final List<String> MOVIE_KEYWORDS = Arrays.asList(new String[]{
        "film", "movie", "vod", "cinema", "films",
        "movies", "vod-film", "vodfilm", "film hd",
        "films hd", "vod fr", "vod en", "vod ar",
        "vod tr", "vod de", "vod es", "vod it",
        "vod pt", "4k film", "4k movie", "vod africa",
        "vod kids", "vod anime", "vod action", "vod comedy",
        "vod drama", "vod horror", "vod thriller", "vod romance",
        "vod sci-fi", "vod scifi", "vod documentary", "vod aventure",
        "vod animation", "vod famille", "vod family", "vod war",
        "vod guerre", "vod western", "vod fantastique", "vod fantasy",
        "vod policier", "vod crime", "vod musical", "vod bollywood",
        "vod netflix", "vod amazon", "vod disney", "vod hbo",
        "vod marvel", "vod dc", "movies fr", "movies en",
        "movies ar", "films fr", "films en", "films ar",
        "films tr", "films vf", "films vostfr"
    });

    /** Keywords spécifiques aux séries */
    public static final List<String> SERIES_KEYWORDS = Arrays.asList(new String[]{
        "serie", "series", "saison", "season",
        "show", "tv show", "tvshow", "feuilleton",
        "series fr", "series en", "series ar", "series tr",
        "series vf", "series vostfr", "serie vf", "serie vostfr",
        "series netflix", "series amazon", "series hbo", "series disney",
        "series apple", "series paramount", "series anime",
        "series animation", "series kids", "series us", "series uk",
        "series de", "series es", "series it", "series br",
        "series asia", "series action", "series drama", "series comedy",
        "series thriller", "series horror", "series sci-fi", "series crime",
        "series documentary", "series 4k", "series hd", "series fhd",
        "serie netflix", "serie amazon", "serie hbo"
    });

    /** Keywords spécifiques au live TV */
    public static final List<String> LIVE_KEYWORDS = Arrays.asList(new String[]{
        "live", "sport", "news", "info",
        "bein", "canal+", "tf1", "france 2", "france 3",
        "m6", "bfm", "cnews", "rmc",
        "eurosport", "nba", "nfl", "pluto",
        "24/7", "radio", "music", "musique"
    });

    /** Pattern pour détecter s01e01, s01 e01, etc. */
    public static final Regex EPISODE_PATTERN =
        new Regex("s\\d{1,2}\\s*e\\d{1,2}");

    /** Pattern pour détecter "saison X" ou "season X" */
    public static final Regex SEASON_PATTERN =
        new Regex("saison\\s*\\d+|season\\s*\\d+");

    /** Pattern pour détecter une année entre parenthèses, ex. (2020) */
    public static final Regex YEAR_PATTERN =
        new Regex("\\(\\d{4}\\)");

    /**
     * Returns true at the first keyword that text contains; an empty list gives
     * false. Keyword order only decides which entry ends the scan, not the result.
     */
    public static boolean matchesAny(String text, List<String> keywords) {
        Iterator<String> it = keywords.iterator();
        while (it.hasNext()) {
            if (text.contains(it.next())) {
                return true;
            }
        }
        return false;
    }
}
