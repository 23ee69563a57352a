/*
 * Implements the channel DAO on top of Room. Each method builds or picks a SQL statement and hands
 * it, with a callable, to CoroutinesRoom.execute, then returns the suspending result for the given
 * continuation. Writes pass true for the transaction flag and go to callables such as
 * ChannelListWriter, DeleteByIdCallable and SetFavoriteCallable. Those callables read the insert
 * adapter and shared statements stored on this object, so the constructor must build them before
 * any write runs. Reads acquire a RoomSQLiteQuery with inline SQL and bind its arguments. They
 * then pass it to ChannelQueryCallable with a cancellation signal and a distinct integer.
 */
package app.data.room;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.data.tasks.DeleteAllCallable;

import com.quanenor.app.data.local.database.AppDatabase_Impl;
import com.quanenor.app.data.local.database.ChannelDao;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Every field is final and public so the write callables in this package can reach the database,
 * adapter and shared statements directly.
 */
public final class ChannelDaoImpl implements ChannelDao {
    /**
     * Shared by every callable in this package; its beginTransaction and endTransaction calls
     * bracket each write.
     */
    public final AppDatabase_Impl database;
    /**
     * Used by the insert branch of ChannelListWriter to write a whole list within one transaction.
     */
    public final ChannelPlaylistInsertAdapter insertAdapter;
    public final ChannelQueryStatement clearStatement;
    /**
     * Held for the DAO's lifetime so the compiled SQL is reused across calls; DeleteByIdCallable
     * acquires it, binds the playlist id at position 1 and releases it.
     */
    public final ChannelQueryStatement deleteByPlaylistStatement;
    /**
     * SetFavoriteCallable binds the flag as 1 or 0 at position 1 and the channel id at position 2.
     */
    public final ChannelQueryStatement setFavoriteStatement;
    public final ChannelQueryStatement setLastWatchedStatement;

    @Override
    public final Object deleteAll(Continuation continuation) {
        // The true flag makes CoroutinesRoom run the callable on the database's transaction
        // dispatcher, as every write in this class does.
        return CoroutinesRoom.execute(this.database, true, new DeleteAllCallable(1, this), continuation);
    }

    @Override
    public final Object deleteByPlaylist(long playlistId, Continuation continuation) {
        // Kind 0 makes DeleteByIdCallable treat its target as this channel DAO and run
        // deleteByPlaylistStatement with playlistId bound at position 1.
        return CoroutinesRoom.execute(this.database, true, new DeleteByIdCallable(this, playlistId, 0), continuation);
    }

    @Override
    public final Object insertAll(List list, Continuation continuation) {
        // Kind 1 takes the insert branch of ChannelListWriter, so the whole list goes in within
        // one transaction and a failure partway rolls back every row.
        return CoroutinesRoom.execute(this.database, true, new ChannelListWriter(this, list, 1), continuation);
    }

    @Override
    public final Object restoreFavorites(List list, Continuation continuation) {
        // Kind 0 takes the favorite branch of ChannelListWriter, so the list must hold String ids.
        // Each matching row gets isFavorite = 1 and unlisted rows are left alone, so this only
        // adds favorites and never clears them.
        return CoroutinesRoom.execute(this.database, true, new ChannelListWriter(this, list, 0), continuation);
    }

    @Override
    public final Object setFavorite(String channelId, boolean favorite, Continuation continuation) {
        // The favorite flag is stored as 1 or 0, the same encoding the isFavorite = 1 filters in
        // the read queries test for.
        return CoroutinesRoom.execute(this.database, true, new SetFavoriteCallable(this, favorite, channelId), continuation);
    }

    @Override
    public final Object setLastWatched(String channelId, long lastWatched, Continuation continuation) {
        // getRecentByType and getRecentCountByType later count any lastWatched above 0 as watched,
        // so 0 leaves a channel out of the recent lists.
        return CoroutinesRoom.execute(this.database, true, new UpdateLastWatchedTask(this, lastWatched, channelId), continuation);
    }

    @Override
    public final Object getChannelsByGroup(String group, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE groupTitle = ? ORDER BY name", 1);
        // A null group is bound as NULL, and groupTitle = NULL is never true in SQL, so the query
        // then returns no rows rather than the channels without a group.
        if (group == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, group);
        }
        // The false flag keeps the read off the transaction dispatcher, and the cancellation
        // signal lets the running query be abandoned if the coroutine is cancelled.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 1), continuation);
    }

    @Override
    public final Object getAllGroups(Continuation continuation) {
        // DISTINCT collapses repeated titles, so channels spread over groups B, A and B yield just
        // A and B, in alphabetical order.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT DISTINCT groupTitle FROM channels ORDER BY groupTitle", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 2), continuation);
    }

    @Override
    public final Object getAllChannels(Continuation continuation) {
        // Sorts first by group and then by name within each group.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels ORDER BY groupTitle, name", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 0), continuation);
    }

    @Override
    public final Object getById(String channelId, Continuation continuation) {
        // LIMIT 1 yields at most one row; a null id binds NULL and matches nothing.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE id = ? LIMIT 1", 1);
        if (channelId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, channelId);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 6), continuation);
    }

    @Override
    public final Object getFavoriteIdsByPlaylist(long playlistId, Continuation continuation) {
        // Selects only ids, the same shape restoreFavorites takes. playlistId is bound as a long,
        // so there is no null case.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id FROM channels WHERE playlistId = ? AND isFavorite = 1", 1);
        statement.bindLong(1, playlistId);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 7), continuation);
    }

    @Override
    public final Object getFavorites(Continuation continuation) {
        // Favorites are the rows whose flag was written as 1 by SetFavoriteCallable or by the
        // favorite branch of ChannelListWriter.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE isFavorite = 1 ORDER BY name", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 5), continuation);
    }

    @Override
    public final Object searchByName(String query, Continuation continuation) {
        // The term is wrapped in % on both sides, so news matches World News (SQLite LIKE ignores
        // ASCII case by default). Any % or _ typed in the term acts as a wildcard, and at most 150
        // rows come back.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE name LIKE '%' || ? || '%' ORDER BY name LIMIT 150", 1);
        if (query == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, query);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 17), continuation);
    }

    @Override
    public final Object getTotalChannelCount(Continuation continuation) {
        // Counts every row, favorite or not, across all playlists.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM channels", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 9), continuation);
    }

    @Override
    public final Object getChannelsByType(String type, Continuation continuation) {
        // Uses the same ordering as getAllChannels but is restricted to one contentType; a null
        // type matches nothing.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE contentType = ? ORDER BY groupTitle, name", 1);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 11), continuation);
    }

    @Override
    public final Object getChannelsByTypeAndGroup(String type, String group, Continuation continuation) {
        // Both values must match; a null in either one binds NULL and yields no rows.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE contentType = ? AND groupTitle = ? ORDER BY name", 2);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        if (group == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, group);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 13), continuation);
    }

    @Override
    public final Object getGroupsByType(String type, Continuation continuation) {
        // Distinct group titles for one content type, in alphabetical order.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT DISTINCT groupTitle FROM channels WHERE contentType = ? ORDER BY groupTitle", 1);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 12), continuation);
    }

    @Override
    public final Object getCountByType(String type, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM channels WHERE contentType = ?", 1);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 14), continuation);
    }

    @Override
    public final Object getFavoritesByType(String type, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE isFavorite = 1 AND contentType = ? ORDER BY name", 1);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 15), continuation);
    }

    @Override
    public final Object getFavoritesCountByType(String type, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM channels WHERE isFavorite = 1 AND contentType = ?", 1);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 20), continuation);
    }

    @Override
    public final Object getRecentByType(String type, Continuation continuation) {
        // lastWatched > 0 excludes channels never watched, and results run newest first, capped at
        // 50. For example, values 0, 300 and 100 give the 300 row and then the 100 row.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE lastWatched > 0 AND contentType = ? ORDER BY lastWatched DESC LIMIT 50", 1);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 16), continuation);
    }

    @Override
    public final Object getRecentCountByType(String type, Continuation continuation) {
        // Uses the same filter as getRecentByType but without its cap of 50, so this count can
        // exceed the number of rows that method returns.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM channels WHERE lastWatched > 0 AND contentType = ?", 1);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 21), continuation);
    }

    @Override
    public final Object getCountByGroup(String group, Continuation continuation) {
        // A null group binds NULL and counts 0, as in getChannelsByGroup.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM channels WHERE groupTitle = ?", 1);
        if (group == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, group);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 10), continuation);
    }

    @Override
    public final Object getCountByTypeAndGroup(String type, String group, Continuation continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM channels WHERE contentType = ? AND groupTitle = ?", 2);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        if (group == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, group);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 19), continuation);
    }

    @Override
    public final Object searchByNameAndType(String query, String type, Continuation continuation) {
        // Parameter 1 is the search term and parameter 2 the type. A row must satisfy both, with
        // the same 150-row cap as searchByName.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE name LIKE '%' || ? || '%' AND contentType = ? ORDER BY name LIMIT 150", 2);
        if (query == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, query);
        }
        if (type == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, type);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 18), continuation);
    }

    @Override
    public final Object getGroupCountsByType(String type, Continuation continuation) {
        // Returns one row per group title with its row count, under the alias count. For example,
        // groups A, A and B give (A, 2) and (B, 1).
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT groupTitle, COUNT(*) as count FROM channels WHERE contentType = ? GROUP BY groupTitle ORDER BY groupTitle", 1);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 22), continuation);
    }

    @Override
    public final Object getAllFavoriteIds(Continuation continuation) {
        // Unlike getFavoriteIdsByPlaylist, this spans every playlist.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT id FROM channels WHERE isFavorite = 1", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 8), continuation);
    }

    @Override
    public final Object getAllGroupsOrdered(Continuation continuation) {
        // Orders by rowid rather than by title, unlike getAllGroups.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT DISTINCT groupTitle FROM channels ORDER BY rowid ASC", 0);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 3), continuation);
    }

    @Override
    public final Object getChannelsByGroupOrdered(String group, Continuation continuation) {
        // Keeps rowid order instead of sorting by name as getChannelsByGroup does.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE groupTitle = ? ORDER BY rowid ASC", 1);
        if (group == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, group);
        }
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 4), continuation);
    }

    @Override
    public final Object getChannelsByTypeLimited(String type, int limit, Continuation continuation) {
        // The limit is bound as parameter 2; in SQLite a negative LIMIT means no limit, so a
        // negative limit returns every matching row.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM channels WHERE contentType = ? ORDER BY groupTitle, name LIMIT ?", 2);
        if (type == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, type);
        }
        statement.bindLong(2, limit);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 23), continuation);
    }

    /**
     * Builds the insert adapter and the four shared statements once, each with its own integer.
     * The write callables read these fields, so they must be set before any write runs.
     */
    public ChannelDaoImpl(AppDatabase_Impl database) {
        this.database = database;
        this.insertAdapter = new ChannelPlaylistInsertAdapter(database, 0);
        this.deleteByPlaylistStatement = new ChannelQueryStatement(database, 0);
        this.clearStatement = new ChannelQueryStatement(database, 1);
        this.setFavoriteStatement = new ChannelQueryStatement(database, 2);
        this.setLastWatchedStatement = new ChannelQueryStatement(database, 3);
    }
}
