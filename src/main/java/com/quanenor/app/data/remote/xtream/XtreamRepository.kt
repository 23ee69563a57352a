/*
 * Fetches live channels, movies, series, episodes, EPG entries and account expiry from an
 * Xtream-style player_api.php server through a lazily built Retrofit service, mapping its loosely
 * typed JSON into domain models. Each list call first loads a category-id-to-name map so items
 * show a group or genre name. It then builds playable URLs of the form
 * base/type/username/password/id.extension from the same credentials. Live URLs also need an
 * output format, taken from the login response and cached in the instance. Field reads go through
 * safeString and safeInt, which turn missing or mistyped values into empty or default values,
 * while a null or non-array list response throws IllegalStateException.
 */
package com.quanenor.app.data.remote.xtream

import android.util.Base64
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.quanenor.app.domain.model.Channel
import com.quanenor.app.domain.model.EpgProgram
import com.quanenor.app.domain.model.Episode
import com.quanenor.app.domain.model.Movie
import com.quanenor.app.domain.model.Season
import com.quanenor.app.domain.model.Serie
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Extension helpers pour JsonObject
fun JsonObject.safeInt(key: String, default: Int = 0): Int {
    // Missing keys and JSON null give the default. A value asInt cannot read, such as an empty
    // string, is retried as the primitive's text through toIntOrNull, so "" and "abc" give the
    // default while "5" gives 5.
    val element = get(key)
    if (element == null || element.isJsonNull) return default
    return try {
        element.asInt
    } catch (_: Exception) {
        element.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull() ?: default
    }
}

/**
 * Missing keys and values that cannot be read as a string, such as JSON null or an object, become
 * the empty string. Numbers come back as their text, so an id of 42 reads as "42".
 */
fun JsonObject.safeString(key: String): String = try {
    get(key)?.asString ?: ""
} catch (_: Exception) { "" }

class XtreamRepository(private val baseUrl: String) {

    /**
     * Built on first use, so the first API call pays for client setup. BASIC logging records
     * request and response lines, and connect and read timeouts are 30 seconds each. The base URL
     * goes through getFormattedBaseUrl because Retrofit rejects a base URL whose path lacks a
     * trailing slash.
     */
    private val api: XtreamApiService by lazy {
        Log.d("Xtream", "Calling URL: ${getFormattedBaseUrl()}player_api.php")
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BASIC
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(logging)
        // Sends the browser User-Agent with every request
        builder.addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("User-Agent", IPTV_USER_AGENT).build())
        }
        builder.connectTimeout(30, TimeUnit.SECONDS)
        builder.readTimeout(30, TimeUnit.SECONDS)
        Retrofit.Builder()
            .baseUrl(getFormattedBaseUrl())
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(XtreamApiService::class.java)
    }
    /**
     * Holds the format chosen by getServerOutputFormat for the life of this instance. The "ts"
     * returned on failures is not stored, so a later call tries the login again.
     */
    private var cachedOutputFormat: String? = null

    private fun safeString(obj: JsonObject, key: String): String = obj.safeString(key)

    private fun safeInt(obj: JsonObject, key: String, default: Int = 0): Int = obj.safeInt(key, default)

    private fun getFormattedBaseUrl(): String = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    /**
     * JSON null throws with a message pointing at credentials. Any other non-array, such as an
     * error object, is logged in full before throwing.
     */
    private fun JsonElement.asArrayOrThrow(context: String): JsonArray {
        if (isJsonNull) throw IllegalStateException("Server returned null for $context. Check credentials.")
        if (!isJsonArray) {
            Log.e("Xtream", "$context response: $this")
            throw IllegalStateException("Expected array for $context but got: ${this::class.simpleName}")
        }
        return asJsonArray
    }

    // Builds the category_id -> category_name map
    private suspend fun fetchCategoryMap(username: String, password: String): Map<String, String> {
        // Any failure, including a non-array response, gives an empty map so the stream list still
        // loads with raw category ids as groups. Items lacking an id or name are skipped, and a
        // repeated id keeps the last name.
        return try {
            val element = api.getLiveCategories(username, password)
            if (element.isJsonNull || !element.isJsonArray) {
                Log.w("Xtream", "getLiveCategories returned null or non-array")
                return emptyMap()
            }
            val map = mutableMapOf<String, String>()
            for (item in element.asJsonArray) {
                val obj = item.asJsonObject
                val id = safeString(obj, "category_id")
                val name = safeString(obj, "category_name")
                if (id.isNotEmpty() && name.isNotEmpty()) {
                    map[id] = name
                }
            }
            Log.d("Xtream", "Loaded ${map.size} categories")
            map
        } catch (e: Exception) {
            Log.e("Xtream", "Error fetching categories: ${e.message}")
            emptyMap()
        }
    }

    /**
     * Same mapping as fetchCategoryMap but for series categories; getSeries uses it to name each
     * series' genre.
     */
    private suspend fun fetchSeriesCategoryMap(username: String, password: String): Map<String, String> {
        return try {
            val element = api.getSeriesCategories(username, password)
            if (element.isJsonNull || !element.isJsonArray) return emptyMap()
            val map = mutableMapOf<String, String>()
            for (item in element.asJsonArray) {
                val obj = item.asJsonObject
                val id = safeString(obj, "category_id")
                val name = safeString(obj, "category_name")
                if (id.isNotEmpty() && name.isNotEmpty()) map[id] = name
            }
            Log.d("Xtream", "Loaded ${map.size} series categories")
            map
        } catch (e: Exception) {
            Log.e("Xtream", "Error fetching series categories: ${e.message}")
            emptyMap()
        }
    }

    /**
     * Same mapping for VOD categories, used by getMovies.
     */
    private suspend fun fetchVodCategoryMap(username: String, password: String): Map<String, String> {
        return try {
            val element = api.getVodCategories(username, password)
            if (element.isJsonNull || !element.isJsonArray) return emptyMap()
            val map = mutableMapOf<String, String>()
            for (item in element.asJsonArray) {
                val obj = item.asJsonObject
                val id = safeString(obj, "category_id")
                val name = safeString(obj, "category_name")
                if (id.isNotEmpty() && name.isNotEmpty()) map[id] = name
            }
            Log.d("Xtream", "Loaded ${map.size} VOD categories")
            map
        } catch (e: Exception) {
            Log.e("Xtream", "Error fetching VOD categories: ${e.message}")
            emptyMap()
        }
    }

    suspend fun getLiveStreams(username: String, password: String): List<Channel> {
        // Resolved before the list is fetched because every stream URL below ends in this format.
        val outputFormat = getServerOutputFormat(username, password)
        val categoryMap = fetchCategoryMap(username, password)
        Log.d("Xtream", "Category map: $categoryMap")
        var liveElement = api.getLiveStreams(username, password)
        // Unlike the category maps, errors here are not caught, so a failed or malformed stream
        // list reaches the caller as an exception.
        var liveArray = liveElement.asArrayOrThrow("getLiveStreams")
        return liveArray.map { element ->
            val obj = element.asJsonObject
            val streamId = safeString(obj, "stream_id")
            val categoryId = safeString(obj, "category_id")
            // An id absent from the map, as with every id when the map is empty, is shown as the
            // raw id.
            val categoryName = categoryMap[categoryId] ?: categoryId

            val liveUrl = "${baseUrl.trimEnd('/')}/live/$username/$password/$streamId${if (outputFormat.isNotEmpty()) ".$outputFormat" else ""}"
            Log.d("Xtream", "Stream: ${safeString(obj, "name")} | format=$outputFormat")
            Channel(
                id = streamId,
                name = safeString(obj, "name"),
                logoUrl = safeString(obj, "stream_icon"),
                groupTitle = categoryName,
                streamUrl = liveUrl,
                tvgId = safeString(obj, "epg_channel_id")
            )
        }
    }

    /**
     * Prefers "ts", then "m3u8", then the first format the server lists, and falls back to "ts"
     * when none are listed; e.g. ["m3u8", "rtmp"] selects "m3u8". Only a selected value is cached.
     * Any error, including a format entry that is not a string, returns "ts".
     */
    suspend fun getServerOutputFormat(username: String, password: String): String {
        cachedOutputFormat?.let { return it }
        try {
            val element = api.login(username, password)
            if (element.isJsonNull || !element.isJsonObject) {
                Log.w("Xtream", "Login response is not an object")
                return "ts"
            }
            val obj = element.asJsonObject
            // server_info is read only for the log line below.
            val serverInfo = obj.get("server_info")?.takeIf { it.isJsonObject }?.asJsonObject
            val userInfo = obj.get("user_info")?.takeIf { it.isJsonObject }?.asJsonObject
            val allowedFormats = userInfo?.get("allowed_output_formats")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.map { it.asString } ?: emptyList()
            Log.d("Xtream", "Server info: allowed_output_formats=$allowedFormats")
            Log.d("Xtream", "Server info: url=${serverInfo?.let { safeString(it, "url") }}, port=${serverInfo?.let { safeString(it, "port") }}, protocol=${serverInfo?.let { safeString(it, "server_protocol") }}")
            val selected = when {
                "ts" in allowedFormats -> "ts"
                "m3u8" in allowedFormats -> "m3u8"
                allowedFormats.isNotEmpty() -> allowedFormats.first()
                else -> "ts"
            }
            Log.d("Xtream", "Selected output format: $selected")
            cachedOutputFormat = selected
            return selected
        } catch (e: Exception) {
            Log.e("Xtream", "Error fetching server info: ${e.message}")
            return "ts"
        }
    }

    /**
     * The genre is the VOD category name, else the item's own genre text, else the raw category
     * id. An empty container_extension becomes "mp4", giving URLs such as ".../movie/u/p/12.mp4".
     */
    suspend fun getMovies(username: String, password: String): List<Movie> {
        val categoryMap = fetchVodCategoryMap(username, password)
        val element = api.getMovies(username, password)
        val array = element.asArrayOrThrow("getMovies")
        return array.map { item ->
            val obj = item.asJsonObject
            val streamId = safeString(obj, "stream_id")
            val extension = safeString(obj, "container_extension").ifEmpty { "mp4" }
            val categoryId = safeString(obj, "category_id")
            val categoryName = categoryMap[categoryId] ?: safeString(obj, "genre").ifEmpty { categoryId }
            Movie(
                id = streamId,
                name = safeString(obj, "name"),
                streamUrl = "${baseUrl.trimEnd('/')}/movie/$username/$password/$streamId.$extension",
                posterUrl = safeString(obj, "stream_icon"),
                plot = safeString(obj, "plot"),
                genre = categoryName,
                rating = safeString(obj, "rating"),
                containerExtension = extension
            )
        }
    }

    /**
     * List entries carry only summary fields; seasons and episodes come from getSeriesInfo, keyed
     * by the series_id stored here as id.
     */
    suspend fun getSeries(username: String, password: String): List<Serie> {
        val categoryMap = fetchSeriesCategoryMap(username, password)
        val element = api.getSeries(username, password)
        val array = element.asArrayOrThrow("getSeries")
        return array.map { item ->
            val obj = item.asJsonObject
            val categoryId = safeString(obj, "category_id")
            val categoryName = categoryMap[categoryId] ?: safeString(obj, "genre").ifEmpty { categoryId }
            Serie(
                id = safeString(obj, "series_id"),
                name = safeString(obj, "name"),
                coverUrl = safeString(obj, "cover"),
                plot = safeString(obj, "plot"),
                genre = categoryName,
                rating = safeString(obj, "rating")
            )
        }
    }

    /**
     * Accepts episodes either as an object keyed by season or as a flat array with a season field
     * per episode; any other shape yields no seasons. The returned id is the requested seriesId. A
     * response that is not an object makes asJsonObject throw to the caller.
     */
    suspend fun getSeriesInfo(username: String, password: String, seriesId: String): Serie {
        Log.d("Xtream", "getSeriesInfo called for seriesId=$seriesId")
        val element = api.getSeriesInfo(username, password, seriesId = seriesId)
        if (element.isJsonNull) throw IllegalStateException("Server returned null for getSeriesInfo.")
        val obj = element.asJsonObject

        // Parse info section
        val info = obj.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
        Log.d("Xtream", "SeriesInfo: info=${info != null}")

        // Parse episodes section
        // Structure: "episodes": { "1": [...], "2": [...] }
        // Each element is a JsonObject (episode data), NOT an array!
        val episodesElement = obj.get("episodes")
        val seasons = mutableListOf<Season>()
        Log.d("Xtream", "SeriesInfo: episodes type=${episodesElement?.javaClass?.simpleName}, isNull=${episodesElement?.isJsonNull}, isObj=${episodesElement?.isJsonObject}, isArr=${episodesElement?.isJsonArray}")

        when {
            // Standard case: episodes is an object with season keys
            episodesElement != null && !episodesElement.isJsonNull && episodesElement.isJsonObject -> {
                val episodesObj = episodesElement.asJsonObject
                Log.d("Xtream", "SeriesInfo: ${episodesObj.keySet().size} seasons found: ${episodesObj.keySet()}")

                // A season whose value is not an array, or whose episodes all fail to parse, is
                // left out. A single bad episode is logged and skipped without dropping its
                // season.
                episodesObj.keySet().forEach { seasonKey ->
                    try {
                        val seasonElement = episodesObj.get(seasonKey)
                        if (seasonElement == null || !seasonElement.isJsonArray) {
                            Log.w("Xtream", "Season $seasonKey is not a JsonArray: ${seasonElement?.javaClass?.simpleName}")
                            return@forEach
                        }
                        val seasonArray = seasonElement.asJsonArray

                        val episodes = mutableListOf<Episode>()
                        seasonArray.forEach { episodeElement ->
                            try {
                                val episodeObj = episodeElement.asJsonObject
                                // The stream URL below uses this episode id under the /series/
                                // path, not the series id.
                                val episodeId = safeString(episodeObj, "id")
                                val extension = safeString(episodeObj, "container_extension").ifEmpty { "mp4" }
                                // Duration/desc in sub-object "info"
                                val episodeInfo = episodeObj.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
                                episodes.add(
                                    Episode(
                                        id = episodeId,
                                        episodeNumber = safeInt(episodeObj, "episode_num"),
                                        title = safeString(episodeObj, "title").ifEmpty { "Episode ${safeInt(episodeObj, "episode_num")}" },
                                        streamUrl = "${baseUrl.trimEnd('/')}/series/$username/$password/$episodeId.$extension",
                                        containerExtension = extension,
                                        plot = episodeInfo?.let { safeString(it, "plot") } ?: "",
                                        duration = episodeInfo?.let { safeString(it, "duration") } ?: ""
                                    )
                                )
                            } catch (e: Exception) {
                                Log.e("Xtream", "Error parsing episode in season $seasonKey: ${e.message}")
                            }
                        }
                        Log.d("Xtream", "Season $seasonKey: ${episodes.size} episodes parsed")
                        // A key such as "2" gives seasonNumber 2 and name "Saison 2". A
                        // non-numeric key gets seasonNumber 0 and keeps its text in the name.
                        if (episodes.isNotEmpty()) {
                            seasons.add(Season(
                                seasonNumber = seasonKey.toIntOrNull() ?: 0,
                                name = "Saison $seasonKey",
                                episodes = episodes
                            ))
                        }
                    } catch (e: Exception) {
                        Log.e("Xtream", "Error parsing season $seasonKey: ${e.message}", e)
                    }
                }
            }
            // Alternative: episodes is a flat array with season field in each episode
            episodesElement != null && episodesElement.isJsonArray && episodesElement.asJsonArray.size() > 0 -> {
                // Episodes without a season field go to season 1, and unparseable items are
                // dropped by mapNotNull. groupBy keeps seasons in first-seen order and never
                // produces an empty one.
                val episodesArray = episodesElement.asJsonArray
                Log.d("Xtream", "SeriesInfo: episodes is a flat array with ${episodesArray.size()} items")
                val flatEpisodes = episodesArray.mapNotNull { el ->
                    try {
                        val epObj = el.asJsonObject
                        val epId = safeString(epObj, "id")
                        val epExt = safeString(epObj, "container_extension").ifEmpty { "mp4" }
                        val epSeason = safeInt(epObj, "season", 1)
                        val episodeInfo = epObj.get("info")?.takeIf { it.isJsonObject }?.asJsonObject
                        val ep = Episode(
                            id = epId,
                            episodeNumber = safeInt(epObj, "episode_num"),
                            title = safeString(epObj, "title").ifEmpty { "Episode ${safeInt(epObj, "episode_num")}" },
                            streamUrl = "${baseUrl.trimEnd('/')}/series/$username/$password/$epId.$epExt",
                            containerExtension = epExt,
                            plot = episodeInfo?.let { safeString(it, "plot") } ?: "",
                            duration = episodeInfo?.let { safeString(it, "duration") } ?: ""
                        )
                        epSeason to ep
                    } catch (e: Exception) {
                        Log.e("Xtream", "Error parsing flat episode: ${e.message}")
                        null
                    }
                }.groupBy({ it.first }, { it.second })
                flatEpisodes.forEach { (seasonNum, episodes) ->
                    seasons.add(Season(
                        seasonNumber = seasonNum,
                        name = "Saison $seasonNum",
                        episodes = episodes
                    ))
                }
            }
            else -> {
                Log.w("Xtream", "SeriesInfo: no episodes found (type=${episodesElement?.javaClass?.simpleName})")
            }
        }

        Log.d("Xtream", "SeriesInfo result: ${seasons.size} seasons, ${seasons.sumOf { it.episodes.size }} episodes")

        // Seasons are sorted by number, so the server's key order does not matter and number 0
        // comes first. Header fields are empty when info is missing.
        return Serie(
            id = seriesId,
            name = info?.let { safeString(it, "name") } ?: "",
            coverUrl = info?.let { safeString(it, "cover") } ?: "",
            plot = info?.let { safeString(it, "plot") } ?: "",
            cast = info?.let { safeString(it, "cast") } ?: "",
            genre = info?.let { safeString(it, "genre") } ?: "",
            rating = info?.let { safeString(it, "rating") } ?: "",
            seasons = seasons.sortedBy { it.seasonNumber }
        )
    }

    /**
     * Titles and descriptions are Base64-decoded, and the raw text is kept if decoding throws. A
     * null response or missing epg_listings gives an empty list. Any other error is logged and
     * also gives an empty list, so failures surface as no programmes.
     */
    suspend fun getShortEpg(username: String, password: String, streamId: String): List<EpgProgram> {
        return try {
            val element = api.getShortEpg(username, password, streamId = streamId)
            if (element.isJsonNull) return emptyList()
            val array = element.asJsonObject.getAsJsonArray("epg_listings") ?: return emptyList()
            array.mapNotNull { item ->
                val obj = item.asJsonObject
                val title = try {
                    val raw = safeString(obj, "title")
                    if (raw.isNotEmpty()) String(Base64.decode(raw, Base64.DEFAULT))
                    else ""
                } catch (_: Exception) {
                    safeString(obj, "title")
                }
                val desc = try {
                    val raw = safeString(obj, "description")
                    if (raw.isNotEmpty()) String(Base64.decode(raw, Base64.DEFAULT))
                    else ""
                } catch (_: Exception) {
                    safeString(obj, "description")
                }
                EpgProgram(
                    id = safeString(obj, "id"),
                    title = title,
                    description = desc,
                    start = safeString(obj, "start"),
                    end = safeString(obj, "end"),
                    channelId = safeString(obj, "channel_id")
                )
            }
        } catch (e: Exception) {
            Log.e("Xtream", "Error fetching EPG: ${e.message}")
            emptyList()
        }
    }

    /**
     * Same item mapping as getShortEpg, but the listings come from getSimpleDataTable.
     */
    suspend fun getFullEpg(username: String, password: String, streamId: String): List<EpgProgram> {
        return try {
            val element = api.getSimpleDataTable(username, password, streamId = streamId)
            if (element.isJsonNull) return emptyList()
            val array = element.asJsonObject.getAsJsonArray("epg_listings") ?: return emptyList()
            array.mapNotNull { item ->
                val obj = item.asJsonObject
                val title = try {
                    val raw = safeString(obj, "title")
                    if (raw.isNotEmpty()) String(Base64.decode(raw, Base64.DEFAULT))
                    else ""
                } catch (_: Exception) {
                    safeString(obj, "title")
                }
                val desc = try {
                    val raw = safeString(obj, "description")
                    if (raw.isNotEmpty()) String(Base64.decode(raw, Base64.DEFAULT))
                    else ""
                } catch (_: Exception) {
                    safeString(obj, "description")
                }
                EpgProgram(
                    id = safeString(obj, "id"),
                    title = title,
                    description = desc,
                    start = safeString(obj, "start"),
                    end = safeString(obj, "end"),
                    channelId = safeString(obj, "channel_id")
                )
            }
        } catch (e: Exception) {
            Log.e("Xtream", "Error fetching full EPG: ${e.message}")
            emptyList()
        }
    }

    /**
     * Makes its own login call rather than using cachedOutputFormat. exp_date is read as seconds
     * since the epoch, multiplied by 1000 and formatted dd/MM/yyyy in the device's time zone.
     * Non-numeric text is returned unchanged. Missing, empty or "null" values give null.
     */
    suspend fun getAccountExpiry(username: String, password: String): String? {
        return try {
            val element = api.login(username, password)
            if (element.isJsonNull || !element.isJsonObject) return null
            val info = element.asJsonObject.get("user_info")?.takeIf { it.isJsonObject }?.asJsonObject
            var exp = info?.let { safeString(it, "exp_date") } ?: ""
            if (exp.isEmpty() || exp == "null") return null
            try {
                val ts = exp.toLong() * 1000
                exp = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault())
                    .format(java.util.Date(ts))
            } catch (_: Exception) {}
            exp
        } catch (e: Exception) {
            Log.e("Xtream", "Error getting account expiry: ${e.message}")
            null
        }
    }

    /**
     * Each space in start becomes a colon, e.g. durationMinutes 60, stream "5" and start "A B"
     * give ".../timeshift/u/p/60/A:B/5.ts". The extension is always .ts, whatever the cached
     * output format.
     */
    fun buildCatchupUrl(username: String, password: String, streamId: String, start: String, durationMinutes: Int): String {
        val base = baseUrl.trimEnd('/')
        return "$base/timeshift/$username/$password/$durationMinutes/${start.replace(" ", ":")}/$streamId.ts"
    }

    companion object {
        /**
         * As a companion constant it is reachable as XtreamRepository.IPTV_USER_AGENT without an
         * instance.
         */
        const val IPTV_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
    }
}
