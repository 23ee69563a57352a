/*
 * Clears every row through the channel DAO's shared clear statement inside one transaction and
 * returns Unit. The statement is acquired before the transaction starts and released after it
 * ends, even when the delete throws. A throw skips setTransactionSuccessful, so endTransaction
 * rolls the delete back.
 */
package app.data.tasks;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.room.ChannelDaoImpl;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Empties the channels table through the channel DAO's shared statement in one transaction.
 */
public final class DeleteAllCallable implements Callable<Object> {
    public final int kind;
    public final ChannelDaoImpl dao;

    public DeleteAllCallable(int kind, ChannelDaoImpl dao) {
        this.kind = kind;
        this.dao = dao;
    }

    @Override
    public final Object call() {
        SharedSQLiteStatement sharedStatement = dao.clearStatement;
        SupportSQLiteStatement statement = sharedStatement.acquire();
        try {
            dao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                dao.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                dao.database.endTransaction();
            }
        } finally {
            sharedStatement.release(statement);
        }
    }
}
