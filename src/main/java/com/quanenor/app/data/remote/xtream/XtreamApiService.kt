/*
 * Declares Retrofit calls that all hit player_api.php, resolved against the base URL since the
 * path has no leading slash, and differ only in the action value and an optional id. Each call
 * sends username and password as query parameters and returns the raw JSON tree, leaving parsing
 * to the caller. The action parameters have defaults; because seriesId and streamId follow them,
 * callers that skip action must pass the id by name.
 */
package com.quanenor.app.data.remote.xtream

import com.google.gson.JsonElement
import retrofit2.http.GET
import retrofit2.http.Query

interface XtreamApiService {

    /**
     * login sends no action parameter, so the server gets only the credentials and its reply is
     * whatever that bare request yields.
     */
    @GET("player_api.php")
    suspend fun login(
        @Query("username") username: String,
        @Query("password") password: String
    ): JsonElement

    @GET("player_api.php")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_categories"
    ): JsonElement

    @GET("player_api.php")
    suspend fun getVodCategories(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_vod_categories"
    ): JsonElement

    @GET("player_api.php")
    suspend fun getSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series_categories"
    ): JsonElement

    @GET("player_api.php")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_streams"
    ): JsonElement

    @GET("player_api.php")
    suspend fun getMovies(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_vod_streams"
    ): JsonElement

    @GET("player_api.php")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series"
    ): JsonElement

    /**
     * Example: seriesId "42" adds series_id=42 after action=get_series_info.
     */
    @GET("player_api.php")
    suspend fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series_info",
        @Query("series_id") seriesId: String
    ): JsonElement

    @GET("player_api.php")
    suspend fun getShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_short_epg",
        @Query("stream_id") streamId: String
    ): JsonElement

    /**
     * Same stream_id parameter as getShortEpg; only the default action differs.
     */
    @GET("player_api.php")
    suspend fun getSimpleDataTable(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_simple_data_table",
        @Query("stream_id") streamId: String
    ): JsonElement
}
