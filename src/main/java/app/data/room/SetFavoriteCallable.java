/*
 * Sets or clears a channel's favorite flag using ChannelDaoImpl's shared setFavorite statement
 * inside a transaction. The boolean becomes 1 or 0 at position 1 and the channel id goes at
 * position 2. The statement is released even if the update fails.
 */
package app.data.room;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SetFavoriteCallable implements Callable<Object> {
    public final ChannelDaoImpl dao;
    public final boolean favorite;
    public final String id;

    @Override
    public final Object call() {
        ChannelDaoImpl channelDaoImpl = this.dao;
        SharedSQLiteStatement sharedSQLiteStatement = channelDaoImpl.setFavoriteStatement;
        RoomDatabase roomDatabase = channelDaoImpl.database;
        SupportSQLiteStatement statement = sharedSQLiteStatement.acquire();
        // For example, setFavorite with id abc and true binds 1 here and abc at position 2. False
        // binds 0, which the isFavorite = 1 read queries then skip.
        statement.bindLong(1, this.favorite ? 1L : 0L);
        String id = this.id;
        if (id == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, id);
        }
        try {
            roomDatabase.beginTransaction();
            try {
                statement.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            // Releasing returns the compiled statement to the DAO so the next call can reuse it.
            sharedSQLiteStatement.release(statement);
        }
    }

    public SetFavoriteCallable(ChannelDaoImpl channelDaoImpl, boolean favorite, String id) {
        this.dao = channelDaoImpl;
        this.favorite = favorite;
        this.id = id;
    }
}
