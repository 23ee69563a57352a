/*
 * Room queries for watch_progress rows keyed by contentId: single and batch lookup, delete, a
 * recent list and an upsert.
 */
package com.quanenor.app.data.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WatchProgressDao {

    @Query("DELETE FROM watch_progress WHERE contentId = :id")
    suspend fun delete(id: String)

    @Query("SELECT * FROM watch_progress WHERE contentId = :id")
    suspend fun get(id: String): WatchProgressEntity?

    @Query("SELECT * FROM watch_progress WHERE contentId IN (:ids)")
    suspend fun getByIds(ids: List<String>): List<WatchProgressEntity>

    /**
     * Returns at most 20 rows, with the most recently updated first.
     */
    @Query("SELECT * FROM watch_progress ORDER BY updatedAt DESC LIMIT 20")
    suspend fun recent(): List<WatchProgressEntity>

    /**
     * REPLACE overwrites any existing row that has the same contentId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(progress: WatchProgressEntity)
}
