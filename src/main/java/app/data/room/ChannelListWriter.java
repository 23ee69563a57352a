/*
 * Performs one of two list writes for ChannelDaoImpl as a Callable that CoroutinesRoom invokes.
 * Kind 0 marks the listed channel ids as favorites through a statement sized to the list. Any
 * other kind inserts the list through the DAO's insert adapter. Each branch opens its own
 * transaction on the DAO's database, commits only when the write returns, and yields Unit.
 */
package app.data.room;

import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class ChannelListWriter implements Callable<Object> {

    // 0 marks the listed ids as favorites, any other value inserts the listed channels
    public final int kind;
    public final ChannelDaoImpl dao;
    public final List list;

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                // The SQL is built on each call because the IN list needs one placeholder per id;
                // three ids give IN (?,?,?), bound at positions 1 to 3.
                StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("UPDATE channels SET isFavorite = 1 WHERE id IN (");
                int size = this.list.size();
                StringUtil.appendPlaceholders(builder, size);
                builder.append(")");
                String sql = builder.toString();
                ChannelDaoImpl channelDaoImpl = this.dao;
                // Compiled fresh rather than taken from a shared statement, because its text
                // changes with the list size.
                SupportSQLiteStatement compileStatement = channelDaoImpl.database.compileStatement(sql);
                int i = 1;
                // The cast assumes every element is a String or null; any other type throws
                // ClassCastException here.
                for (String id : (List<String>) this.list) {
                    if (id == null) {
                        compileStatement.bindNull(i);
                    } else {
                        compileStatement.bindString(i, id);
                    }
                    i++;
                }
                RoomDatabase roomDatabase = channelDaoImpl.database;
                // setTransactionSuccessful runs before endTransaction and so commits the update.
                // If the update throws, the finally ends the transaction without it and the change
                // rolls back.
                roomDatabase.beginTransaction();
                try {
                    compileStatement.executeUpdateDelete();
                    roomDatabase.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    roomDatabase.endTransaction();
                }
            default:
                ChannelDaoImpl channelDaoImpl2 = this.dao;
                RoomDatabase roomDatabase2 = channelDaoImpl2.database;
                roomDatabase2.beginTransaction();
                try {
                    // All rows go in within this one transaction, so a single failing insert
                    // undoes the others.
                    channelDaoImpl2.insertAdapter.insert(this.list);
                    roomDatabase2.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    roomDatabase2.endTransaction();
                }
        }
    }

    public ChannelListWriter(ChannelDaoImpl channelDaoImpl, List list, int kind) {
        this.kind = kind;
        this.dao = channelDaoImpl;
        this.list = list;
    }
}
