package com.quanenor.app.data.local.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.room.AppDatabaseProvider

/**
 * Bumping version without a matching migration makes Room drop and recreate both tables, which
 * clears favorites and watch history.
 */
@Database(
    entities = [ChannelEntity::class, PlaylistEntity::class],
    version = 5,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun channelDao(): ChannelDao
    abstract fun playlistDao(): PlaylistDao

    companion object {
        @Volatile var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase = AppDatabaseProvider.getDatabase(context)

        /**
         * The second null check inside the lock keeps two threads from each building a database.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "shine_player_db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
