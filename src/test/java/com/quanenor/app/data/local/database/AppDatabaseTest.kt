/*
 * Tests the Room database end to end under Robolectric: opening through the generated classes, the
 * DAO queries, the singleton under concurrent access, and migration from a version-4 file. Each
 * test clears AppDatabase.INSTANCE before and after, so getDatabase and getInstance build a fresh
 * database instead of reusing one a previous test closed. Schema checks run
 * AppDatabaseDelegate.onValidateSchema against the live connection, so the tables on disk must
 * match the columns and indices it expects.
 */
package com.quanenor.app.data.local.database

import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import app.classify.toChannelEntity
import app.data.room.AppDatabaseDelegate
import app.data.room.AppDatabaseProvider
import app.data.room.GroupCount
import com.quanenor.app.core.utils.toDomain
import com.quanenor.app.core.utils.toEntity
import com.quanenor.app.domain.model.Channel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    @Test
    fun roomOpensTheDatabaseThroughItsGeneratedClasses() = runBlocking {
        // Forces getDatabase to build a new database rather than return a cached one.
        AppDatabase.INSTANCE = null
        val db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
        val playlists = db.playlistDao()
        val channels = db.channelDao()
        // The tables Room created match what the delegate checks (columns, indices).
        assertTrue(AppDatabaseDelegate(db as AppDatabase_Impl).onValidateSchema(db.openHelper.writableDatabase).isValid)
        val id = playlists.insert(PlaylistEntity(name = "P", url = "http://localhost/p.m3u", type = "M3U"))
        // Entities are built two ways: toEntity keeps the movie's contentType and lastWatched,
        // while the two LIVE entries go through toChannelEntity.
        channels.insertAll(listOf(
            Channel(id = "m1", name = "Film", groupTitle = "VOD", contentType = "MOVIE", lastWatched = 5L).toEntity(id),
            Channel(id = "l1", name = "News", groupTitle = "Info").toChannelEntity(id),
            Channel(id = "l2", name = "Sport", groupTitle = "Info").toChannelEntity(id)
        ))
        // Marks only l1 as a favourite.
        channels.restoreFavorites(listOf("l1"))
        // Only l2 gets a watch time among the live entries, which decides the recent list below.
        channels.setLastWatched("l2", 9L)

        assertEquals(1, channels.getCountByType("MOVIE"))
        assertEquals(listOf("l1"), channels.getFavoriteIdsByPlaylist(id))
        // Both live entries share the Info group, giving one GroupCount of 2; the movie in group
        // VOD is excluded by type.
        assertEquals(listOf(GroupCount("Info", 2)), channels.getGroupCountsByType("LIVE"))
        // m1 also has a watch time but is a MOVIE, so the LIVE recent list is only l2.
        assertEquals(listOf("l2"), channels.getRecentByType("LIVE").map { it.id })
        assertEquals("MOVIE", channels.getById("m1")!!.toDomain().contentType)
        assertEquals(5L, channels.getById("m1")!!.lastWatched)
        assertEquals("P", playlists.getPlaylistById(id)!!.name)

        playlists.update(playlists.getPlaylistById(id)!!.copy(name = "Q"))
        assertEquals(listOf("Q"), playlists.getAllPlaylists().map { it.name })
        // Channels are removed by playlist before the playlist row itself.
        channels.deleteByPlaylist(id)
        playlists.delete(id)
        assertEquals(0, channels.getTotalChannelCount())
        assertTrue(playlists.getAllPlaylists().isEmpty())
        db.close()
        // Left null so the next test does not receive this closed instance.
        AppDatabase.INSTANCE = null
    }

    @Test
    fun twoThreadsAskingAtOnceGetTheSameDatabase() {
        AppDatabase.INSTANCE = null
        val got = arrayOfNulls<AppDatabase>(2)
        // Each thread asks for the database and stores what it got in its own slot.
        val threads = listOf(0, 1).map { i -> Thread { got[i] = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()) } }
        // Both threads pass the first null check and wait at the lock (either object it may be).
        synchronized(AppDatabaseProvider) { synchronized(AppDatabase) {
            threads.forEach { it.start() }
            // Spins until both threads are blocked on the lock, so both are inside the creation
            // path at once.
            while (threads.any { it.state != Thread.State.BLOCKED }) Thread.yield()
        } }
        threads.forEach { it.join() }
        // The thread that enters second must get the instance the first one built, not a second
        // database.
        assertSame(got[0], got[1])
        // Only one instance exists, so closing both slots closes the same object twice.
        got.forEach { it!!.close() }
        AppDatabase.INSTANCE = null
    }

    @Test
    fun aVersion4DatabaseKeepsItsFavouritesAndHistoryOnUpdate() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // The migration is checked through both entry points, getDatabase and getInstance.
        for (open in listOf<() -> AppDatabase>({ AppDatabase.getDatabase(app) }, { AppDatabase.getInstance(app) })) {
            // Starts each pass from no file, since the previous pass left a migrated database
            // behind.
            app.deleteDatabase("shine_player_db")
            // Version 4: the same tables, without the channels indices.
            SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("shine_player_db").apply { parentFile!!.mkdirs() }, null).apply {
                execSQL("CREATE TABLE `channels` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `logoUrl` TEXT NOT NULL, `groupTitle` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `tvgId` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `lastWatched` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                execSQL("CREATE TABLE `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `type` TEXT NOT NULL, `username` TEXT NOT NULL, `password` TEXT NOT NULL, `macAddress` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL)")
                execSQL("INSERT INTO playlists VALUES (1, 'P', 'http://localhost/p.m3u', 'M3U', '', '', '', 0)")
                execSQL("INSERT INTO channels VALUES ('l1', 'News', '', 'Info', 'http://localhost/1', '', 1, 1, 'LIVE', 7)")
                // Sets the file's user_version, which Room compares with its current version to
                // pick the migration path.
                version = 4
                close()
            }
            AppDatabase.INSTANCE = null
            val db = open()
            // The favourite flag and watch time of the old row must survive the upgrade.
            assertTrue(db.channelDao().getById("l1")!!.isFavorite)
            assertEquals(7L, db.channelDao().getById("l1")!!.lastWatched)
            assertEquals(listOf("P"), db.playlistDao().getAllPlaylists().map { it.name })
            // After migration the schema must pass the same validation as a freshly created
            // database, indices included.
            assertTrue(AppDatabaseDelegate(db as AppDatabase_Impl).onValidateSchema(db.openHelper.writableDatabase).isValid)
            db.close()
        }
        AppDatabase.INSTANCE = null
    }
}
