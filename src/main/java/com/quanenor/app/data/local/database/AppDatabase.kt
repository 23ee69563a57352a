/*
 * Declares the Room database that holds the channels and playlists tables at schema version 5 and
 * hands out their DAOs. Callers get an instance through getDatabase, which delegates to
 * AppDatabaseProvider, or through getInstance, which builds one lazily and caches it in INSTANCE.
 */
package com.quanenor.app.data.local.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.room.AppDatabaseProvider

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

        /** Version 5 added the channels indices; the rows of version 4 are kept. */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The index names follow Room's index_<table>_<columns> pattern, so the migrated
                // schema matches the indices declared on ChannelEntity. IF NOT EXISTS makes a
                // rerun harmless.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_contentType_groupTitle` ON `channels` (`contentType`, `groupTitle`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_contentType_isFavorite` ON `channels` (`contentType`, `isFavorite`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_contentType_lastWatched` ON `channels` (`contentType`, `lastWatched`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_name` ON `channels` (`name`)")
            }
        }

        fun getDatabase(context: Context): AppDatabase = AppDatabaseProvider.getDatabase(context)

        fun getInstance(context: Context): AppDatabase {
            // Double-checked locking: once the database is built, the volatile read skips the
            // lock. The second check inside synchronized stops two threads from each building a
            // database.
            return INSTANCE ?: synchronized(this) {
                // An upgrade from version 4 runs MIGRATION_4_5 and keeps the rows. Any other
                // version gap with no migration drops and recreates the tables.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "shine_player_db"
                )
                    .addMigrations(MIGRATION_4_5)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
