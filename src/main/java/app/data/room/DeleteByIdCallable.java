/*
 * Deletes rows keyed by a long id for one of two DAOs, chosen by kind. Kind 0 expects a
 * ChannelDaoImpl and runs its delete-by-playlist statement. Any other kind expects a
 * PlaylistDaoImpl and runs its delete statement. Both branches acquire the shared statement, bind
 * the id at position 1, execute it inside a transaction and release it.
 */
package app.data.room;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteByIdCallable implements Callable<Object> {

    // 0 runs the channel DAO's delete-by-playlist statement, any other value the playlist DAO's delete statement
    public final int kind;
    /**
     * Typed as Object so one class serves both DAOs; the cast in call must match kind, or it
     * throws ClassCastException.
     */
    public final Object dao;
    public final long id;

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                ChannelDaoImpl channelDaoImpl = (ChannelDaoImpl) this.dao;
                SharedSQLiteStatement sharedSQLiteStatement = channelDaoImpl.deleteByPlaylistStatement;
                RoomDatabase roomDatabase = channelDaoImpl.database;
                // acquire hands out the DAO's reused compiled statement, so it must be released
                // afterwards for later callers.
                SupportSQLiteStatement channelStatement = sharedSQLiteStatement.acquire();
                channelStatement.bindLong(1, this.id);
                try {
                    roomDatabase.beginTransaction();
                    try {
                        // An id with no matching rows deletes nothing and raises no error.
                        channelStatement.executeUpdateDelete();
                        roomDatabase.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                } finally {
                    // The outer finally releases the statement even when the delete or the
                    // transaction throws.
                    sharedSQLiteStatement.release(channelStatement);
                }
            default:
                PlaylistDaoImpl playlistDaoImpl = (PlaylistDaoImpl) this.dao;
                SharedSQLiteStatement sharedSQLiteStatement2 = playlistDaoImpl.deleteStatement;
                RoomDatabase roomDatabase2 = playlistDaoImpl.database;
                SupportSQLiteStatement playlistStatement = sharedSQLiteStatement2.acquire();
                playlistStatement.bindLong(1, this.id);
                try {
                    roomDatabase2.beginTransaction();
                    try {
                        playlistStatement.executeUpdateDelete();
                        roomDatabase2.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase2.endTransaction();
                    }
                } finally {
                    // The release mirrors the channel branch and returns the playlist DAO's
                    // statement for reuse.
                    sharedSQLiteStatement2.release(playlistStatement);
                }
        }
    }

    public DeleteByIdCallable(Object dao, long id, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.id = id;
    }
}
