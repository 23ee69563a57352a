/*
 * Room open-helper delegate for a two-table SQLite schema, channels and playlists, at schema
 * version 5. Room calls createAllTables and onCreate for a fresh file, onValidateSchema to compare
 * the live tables with the expected layout, and onOpen once the file is ready. The DDL in
 * createAllTables and the TableInfo built in onValidateSchema describe the same columns and
 * indices, so a change to one must be mirrored in the other, along with the version and the
 * identity hash.
 */
package app.data.room;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.quanenor.app.data.local.database.AppDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class AppDatabaseDelegate extends RoomOpenHelper.Delegate {
    public final AppDatabase_Impl database;

    public AppDatabaseDelegate(AppDatabase_Impl database) {
        // Passes schema version 5 to Room, which compares it with the version stored in the file
        // to decide whether migration is needed.
        super(5);
        this.database = database;
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public final void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS lets this run against a file that already holds the table without failing;
        // every column is NOT NULL and the text id is the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `logoUrl` TEXT NOT NULL, `groupTitle` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `tvgId` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `lastWatched` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The three composite indices all lead with contentType, so SQLite can use them for
        // queries that fix contentType and then filter or sort on the second column.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_contentType_groupTitle` ON `channels` (`contentType`, `groupTitle`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_contentType_isFavorite` ON `channels` (`contentType`, `isFavorite`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_contentType_lastWatched` ON `channels` (`contentType`, `lastWatched`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_name` ON `channels` (`name`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `type` TEXT NOT NULL, `username` TEXT NOT NULL, `password` TEXT NOT NULL, `macAddress` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL)");
        // room_master_table keeps one row with id 42 whose identity_hash Room compares against the
        // hash built into the app to detect a schema that changed without a version bump.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '59683e883f76b17915b1e4e2b19ca90c')");
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public final void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `channels`");
        db.execSQL("DROP TABLE IF EXISTS `playlists`");
        // Callbacks are fetched only after both tables are gone, so each onDestructiveMigration
        // sees the emptied schema; a null list skips notification.
        List callbacks = AppDatabase_Impl.getCallbacksForDrop(this.database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) callbacks) {
                callback.onDestructiveMigration(db);
            }
        }
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public final void onCreate(SupportSQLiteDatabase db) {
        List callbacks = AppDatabase_Impl.getCallbacksForCreate(this.database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) callbacks) {
                callback.onCreate(db);
            }
        }
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public final void onOpen(SupportSQLiteDatabase db) {
        AppDatabase_Impl appDatabaseImpl = this.database;
        // The connection is attached and the invalidation tracker set up before any onOpen
        // callback runs, so callbacks that query or observe tables find both ready.
        AppDatabase_Impl.attachDatabase(appDatabaseImpl, db);
        appDatabaseImpl.internalInitInvalidationTracker(db);
        List callbacks = AppDatabase_Impl.getCallbacksForOpen(appDatabaseImpl);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) callbacks) {
                callback.onOpen(db);
            }
        }
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public final void onPostMigrate(SupportSQLiteDatabase db) {
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public final void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops Room's full-text-search sync triggers ahead of migration; onPostMigrate has
        // nothing to do afterwards.
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Column arguments are name, SQL type, NOT NULL flag, primary-key position (1 for id, 0
        // otherwise), default value and origin; the map capacity equals the ten columns.
        HashMap<String, TableInfo.Column> channelsColumns = new HashMap<>(10);
        channelsColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        channelsColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        channelsColumns.put("logoUrl", new TableInfo.Column("logoUrl", "TEXT", true, 0, null, 1));
        channelsColumns.put("groupTitle", new TableInfo.Column("groupTitle", "TEXT", true, 0, null, 1));
        channelsColumns.put("streamUrl", new TableInfo.Column("streamUrl", "TEXT", true, 0, null, 1));
        channelsColumns.put("tvgId", new TableInfo.Column("tvgId", "TEXT", true, 0, null, 1));
        channelsColumns.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, 1));
        channelsColumns.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, 1));
        channelsColumns.put("contentType", new TableInfo.Column("contentType", "TEXT", true, 0, null, 1));
        channelsColumns.put("lastWatched", new TableInfo.Column("lastWatched", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> channelsForeignKeys = new HashSet<>(0);
        HashSet<TableInfo.Index> channelsIndices = new HashSet<>(4);
        channelsIndices.add(new TableInfo.Index("index_channels_contentType_groupTitle", false, Arrays.asList("contentType", "groupTitle"), Arrays.asList("ASC", "ASC")));
        channelsIndices.add(new TableInfo.Index("index_channels_contentType_isFavorite", false, Arrays.asList("contentType", "isFavorite"), Arrays.asList("ASC", "ASC")));
        channelsIndices.add(new TableInfo.Index("index_channels_contentType_lastWatched", false, Arrays.asList("contentType", "lastWatched"), Arrays.asList("ASC", "ASC")));
        channelsIndices.add(new TableInfo.Index("index_channels_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
        TableInfo channelsInfo = new TableInfo("channels", channelsColumns, channelsForeignKeys, channelsIndices);
        // TableInfo.read inspects the live table, and equality covers columns, foreign keys and
        // indices, so a missing index such as index_channels_name also fails validation.
        TableInfo channelsExisting = TableInfo.read(db, "channels");
        if (!channelsInfo.equals(channelsExisting)) {
            // The first mismatch ends validation, so playlists is not checked when channels
            // already differs; the message lists the expected and found layouts.
            return new RoomOpenHelper.ValidationResult(false, "channels(com.quanenor.app.data.local.database.ChannelEntity).\n Expected:\n" + channelsInfo + "\n Found:\n" + channelsExisting);
        }
        HashMap<String, TableInfo.Column> playlistsColumns = new HashMap<>(8);
        playlistsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        playlistsColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        playlistsColumns.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        playlistsColumns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        playlistsColumns.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, 1));
        playlistsColumns.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, 1));
        playlistsColumns.put("macAddress", new TableInfo.Column("macAddress", "TEXT", true, 0, null, 1));
        playlistsColumns.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> playlistsForeignKeys = new HashSet<>(0);
        // playlists declares no indices, so an index added to it in SQL without updating this
        // empty set would fail the comparison.
        TableInfo playlistsInfo = new TableInfo("playlists", playlistsColumns, playlistsForeignKeys, new HashSet(0));
        TableInfo playlistsExisting = TableInfo.read(db, "playlists");
        // Validation succeeds, with a null message, only when both tables match.
        return !playlistsInfo.equals(playlistsExisting) ? new RoomOpenHelper.ValidationResult(false, "playlists(com.quanenor.app.data.local.database.PlaylistEntity).\n Expected:\n" + playlistsInfo + "\n Found:\n" + playlistsExisting) : new RoomOpenHelper.ValidationResult(true, null);
    }
}
