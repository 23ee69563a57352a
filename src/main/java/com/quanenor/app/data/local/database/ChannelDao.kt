/*
 * Room queries over the channels table, covering name search, favorites, recents, group listings,
 * counts and writes, and mostly filtered by contentType and groupTitle. Favorites and recents are
 * columns on each channel row, so setFavorite and setLastWatched update rows in place, while
 * insertAll replaces whole rows. getFavoriteIdsByPlaylist and restoreFavorites let favorites be
 * carried across such a replace.
 */
package com.quanenor.app.data.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.data.room.GroupCount

@Dao
interface ChannelDao {

    // ── Search by name ───────────────────────────────────────────────────────
    @Query("SELECT * FROM channels WHERE name LIKE '%' || :query || '%' ORDER BY name LIMIT 150")
    suspend fun searchByName(query: String): List<ChannelEntity>

    /**
     * Both searches wrap the query in % for a substring match, so an empty query matches every
     * row. Results are capped at 150 and sorted by name.
     */
    @Query("SELECT * FROM channels WHERE name LIKE '%' || :query || '%' AND contentType = :type ORDER BY name LIMIT 150")
    suspend fun searchByNameAndType(query: String, type: String): List<ChannelEntity>

    @Query("SELECT * FROM channels ORDER BY groupTitle, name")
    suspend fun getAllChannels(): List<ChannelEntity>

    @Query("SELECT * FROM channels WHERE groupTitle = :group ORDER BY name")
    suspend fun getChannelsByGroup(group: String): List<ChannelEntity>

    // ── Favoritos ────────────────────────────────────────────────────────────
    @Query("SELECT * FROM channels WHERE isFavorite = 1 ORDER BY name")
    suspend fun getFavorites(): List<ChannelEntity>

    /** Loads only the IDs of favorite channels */
    @Query("SELECT id FROM channels WHERE isFavorite = 1")
    suspend fun getAllFavoriteIds(): List<String>

    /** Loads only the IDs of favorite channels of a playlist */
    @Query("SELECT id FROM channels WHERE playlistId = :playlistId AND isFavorite = 1")
    suspend fun getFavoriteIdsByPlaylist(playlistId: Long): List<String>

    /** Marks the given channels as favorites */
    @Query("UPDATE channels SET isFavorite = 1 WHERE id IN (:channelIds)")
    suspend fun restoreFavorites(channelIds: List<String>)

    // ── Recentes ─────────────────────────────────────────────────────────────
    @Query("SELECT * FROM channels WHERE lastWatched > 0 AND contentType = :type ORDER BY lastWatched DESC LIMIT 50")
    suspend fun getRecentByType(type: String): List<ChannelEntity>

    @Query("SELECT * FROM channels WHERE isFavorite = 1 AND contentType = :type ORDER BY name")
    suspend fun getFavoritesByType(type: String): List<ChannelEntity>

    @Query("SELECT DISTINCT groupTitle FROM channels ORDER BY groupTitle")
    suspend fun getAllGroups(): List<String>

    @Query("SELECT DISTINCT groupTitle FROM channels ORDER BY rowid ASC")
    suspend fun getAllGroupsOrdered(): List<String>

    /**
     * Rowid follows insertion order, so this lists a group's channels in the order they were
     * inserted. A REPLACE in insertAll reinserts a conflicting row, which moves it later.
     */
    @Query("SELECT * FROM channels WHERE groupTitle = :group ORDER BY rowid ASC")
    suspend fun getChannelsByGroupOrdered(group: String): List<ChannelEntity>

    @Query("SELECT * FROM channels WHERE contentType = :type AND groupTitle = :group ORDER BY name")
    suspend fun getChannelsByTypeAndGroup(type: String, group: String): List<ChannelEntity>

    /**
     * A row with an existing id is replaced in full, so isFavorite and lastWatched take the
     * incoming values, which default to false and 0.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(channels: List<ChannelEntity>)

    /**
     * Removes only channels; playlist rows are deleted through PlaylistDao.
     */
    @Query("DELETE FROM channels WHERE playlistId = :playlistId")
    suspend fun deleteByPlaylist(playlistId: Long)

    /**
     * Room binds the Boolean as 1 or 0, which matches the isFavorite = 1 filters above.
     */
    @Query("UPDATE channels SET isFavorite = :isFavorite WHERE id = :channelId")
    suspend fun setFavorite(channelId: String, isFavorite: Boolean)

    @Query("UPDATE channels SET lastWatched = :timestamp WHERE id = :channelId")
    suspend fun setLastWatched(channelId: String, timestamp: Long)

    @Query("DELETE FROM channels")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM channels")
    suspend fun getTotalChannelCount(): Int

    @Query("SELECT COUNT(*) FROM channels WHERE contentType = :type")
    suspend fun getCountByType(type: String): Int

    @Query("SELECT COUNT(*) FROM channels WHERE contentType = :type AND groupTitle = :group")
    suspend fun getCountByTypeAndGroup(type: String, group: String): Int

    @Query("SELECT COUNT(*) FROM channels WHERE isFavorite = 1 AND contentType = :type")
    suspend fun getFavoritesCountByType(type: String): Int

    /**
     * Counts the same rows that getRecentByType lists, but without its 50-row cap. A lastWatched
     * of 0 means the channel was never watched.
     */
    @Query("SELECT COUNT(*) FROM channels WHERE lastWatched > 0 AND contentType = :type")
    suspend fun getRecentCountByType(type: String): Int

    /**
     * A limit of 0 returns no rows, and SQLite treats a negative limit as no limit.
     */
    @Query("SELECT * FROM channels WHERE contentType = :type ORDER BY groupTitle, name LIMIT :limit")
    suspend fun getChannelsByTypeLimited(type: String, limit: Int): List<ChannelEntity>

    @Query("SELECT * FROM channels WHERE contentType = :type ORDER BY groupTitle, name")
    suspend fun getChannelsByType(type: String): List<ChannelEntity>

    /**
     * Room maps the groupTitle and count columns by name onto GroupCount, giving one entry for
     * each distinct group of the type.
     */
    @Query("SELECT groupTitle, COUNT(*) as count FROM channels WHERE contentType = :type GROUP BY groupTitle ORDER BY groupTitle")
    suspend fun getGroupCountsByType(type: String): List<GroupCount>

    @Query("SELECT COUNT(*) FROM channels WHERE groupTitle = :group")
    suspend fun getCountByGroup(group: String): Int

    @Query("SELECT DISTINCT groupTitle FROM channels WHERE contentType = :type ORDER BY groupTitle")
    suspend fun getGroupsByType(type: String): List<String>

    /**
     * Returns null when no channel has the id.
     */
    @Query("SELECT * FROM channels WHERE id = :channelId LIMIT 1")
    suspend fun getById(channelId: String): ChannelEntity?
}
