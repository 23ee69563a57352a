/*
 * Supplies Room's database object: createOpenHelper wraps the schema delegate in a RoomOpenHelper,
 * the invalidation tracker watches the channels and playlists tables, and each DAO is created once
 * on first request. The static accessors expose the callback list and let other code attach the
 * opened database. clearAllTables empties both tables in one transaction, then checkpoints the log
 * and compacts the file.
 */
package com.quanenor.app.data.local.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.room.AppDatabaseDelegate;
import app.data.room.ChannelDaoImpl;
import app.data.room.PlaylistDaoImpl;

import java.util.List;

/**
 * The class Room loads by name for AppDatabase; the schema itself is in AppDatabaseDelegate.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile so the double-checked creation in channelDao and playlistDao hands other threads a
     * fully built DAO.
     */
    private volatile ChannelDao channelDao;
    private volatile PlaylistDao playlistDao;

    /**
     * All three accessors return the same mCallbacks list; they differ only in name.
     */
    public static List<? extends RoomDatabase.Callback> getCallbacksForDrop(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getCallbacksForCreate(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getCallbacksForOpen(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    /**
     * Lets code outside the class set the protected mDatabase field to the opened database.
     */
    public static void attachDatabase(AppDatabase_Impl database, SupportSQLiteDatabase db) {
        database.mDatabase = db;
    }

    @Override
    public void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
        super.internalInitInvalidationTracker(db);
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The third argument is the identity hash RoomOpenHelper compares with the one stored in
        // the database file, so it must change whenever the schema does.
        RoomOpenHelper callback = new RoomOpenHelper(config, new AppDatabaseDelegate(this), "59683e883f76b17915b1e4e2b19ca90c");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "channels", "playlists");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since the deletes and VACUUM block.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `channels`");
            db.execSQL("DELETE FROM `playlists`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs in finally, so the checkpoint happens even when a delete fails; VACUUM is
            // skipped while an outer transaction is still open, as SQLite rejects VACUUM inside a
            // transaction.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ChannelDao channelDao() {
        if (channelDao == null) {
            synchronized (this) {
                if (channelDao == null) {
                    channelDao = new ChannelDaoImpl(this);
                }
            }
        }
        return channelDao;
    }

    @Override
    public PlaylistDao playlistDao() {
        if (playlistDao == null) {
            synchronized (this) {
                if (playlistDao == null) {
                    playlistDao = new PlaylistDaoImpl(this);
                }
            }
        }
        return playlistDao;
    }
}
