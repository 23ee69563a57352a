/*
 * Callable that writes a channel's last-watched timestamp through the DAO's shared statement
 * inside a transaction and returns Unit.
 */
package app.data.room;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateLastWatchedTask implements Callable {
    public final ChannelDaoImpl dao;
    public final long timestamp;
    public final String channelId;

    public UpdateLastWatchedTask(ChannelDaoImpl dao, long timestamp, String channelId) {
        this.dao = dao;
        this.timestamp = timestamp;
        this.channelId = channelId;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        ChannelDaoImpl channelDaoImpl = this.dao;
        SharedSQLiteStatement sharedSQLiteStatement = channelDaoImpl.setLastWatchedStatement;
        RoomDatabase roomDatabase = channelDaoImpl.database;
        // Placeholders are bound as timestamp first and channel id second.
        SupportSQLiteStatement statement = sharedSQLiteStatement.acquire();
        statement.bindLong(1, this.timestamp);
        String channelId = this.channelId;
        // A null id binds SQL NULL, and since id = NULL matches no row the update then changes
        // nothing.
        if (channelId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, channelId);
        }
        try {
            roomDatabase.beginTransaction();
            try {
                // Without setTransactionSuccessful before endTransaction, the update would be
                // rolled back.
                statement.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            // Release sits in the outer finally so the statement is handed back even if starting
            // or running the transaction throws.
            sharedSQLiteStatement.release(statement);
        }
    }
}
