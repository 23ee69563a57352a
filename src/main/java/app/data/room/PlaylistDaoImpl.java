/*
 * Implements the playlist DAO through Room's coroutine helpers: every method wraps its work in a
 * Callable and hands it to CoroutinesRoom.execute with the caller's continuation, which suspends
 * the caller until the work is done. Read queries are acquired here and released by
 * ChannelQueryCallable after mapping. The insert and update adapters and the delete statement are
 * built once in the constructor and shared by every call.
 */
package app.data.room;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.quanenor.app.data.local.database.AppDatabase_Impl;
import com.quanenor.app.data.local.database.PlaylistDao;
import com.quanenor.app.data.local.database.PlaylistEntity;

import kotlin.coroutines.Continuation;

/**
 * Playlist DAO: writes run in a transaction, reads through ChannelQueryCallable kinds 24 and 25.
 */
public final class PlaylistDaoImpl implements PlaylistDao {
    public final AppDatabase_Impl database;
    public final ChannelPlaylistInsertAdapter insertAdapter;
    public final PlaylistUpdateAdapter updateAdapter;
    public final ChannelQueryStatement deleteStatement;

    public PlaylistDaoImpl(AppDatabase_Impl database) {
        this.database = database;
        this.insertAdapter = new ChannelPlaylistInsertAdapter(database, 1);
        this.updateAdapter = new PlaylistUpdateAdapter(database);
        this.deleteStatement = new ChannelQueryStatement(database, 4);
    }

    @Override
    public final Object getAllPlaylists(Continuation continuation) {
        // Newest first by lastUpdated; the 0 is the number of bind arguments.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM playlists ORDER BY lastUpdated DESC", 0);
        // false runs the read outside a transaction, and the cancellation signal lets the query
        // stop if the coroutine is cancelled.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 24), continuation);
    }

    @Override
    public final Object getPlaylistById(long id, Continuation continuation) {
        // One placeholder, bound at index 1 because Room's bind indices start at 1.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE id = ?", 1);
        statement.bindLong(1, id);
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new ChannelQueryCallable(this, statement, 25), continuation);
    }

    @Override
    public final Object insert(PlaylistEntity playlist, Continuation continuation) {
        // Insert and update build the same callable, with 0 for insert and 1 for update.
        return CoroutinesRoom.execute(this.database, true, new PlaylistWriteCallable(this, playlist, 0), continuation);
    }

    @Override
    public final Object update(PlaylistEntity playlist, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new PlaylistWriteCallable(this, playlist, 1), continuation);
    }

    @Override
    public final Object delete(long id, Continuation continuation) {
        // The callable gets the id together with 1.
        return CoroutinesRoom.execute(this.database, true, new DeleteByIdCallable(this, id, 1), continuation);
    }
}
