/*
 * Executes one prepared Room query and turns the cursor into the value the calling DAO method
 * returns, with kind picking the mapping. The dao argument supplies the database: a ChannelDaoImpl
 * is used as such and any other object is cast to PlaylistDaoImpl. call() closes the cursor and
 * releases the query in finally, so the query is gone after the first call.
 */
package app.data.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.quanenor.app.data.local.database.ChannelEntity;
import com.quanenor.app.data.local.database.PlaylistEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs one read query of the channel DAO (or, for kind 24 and 25, the playlist DAO) and maps its
 * rows to the DAO method's return type; kind is the number each DAO method passes.
 */
public final class ChannelQueryCallable implements Callable<Object> {
    /**
     * Its class alone decides which database call() queries.
     */
    public final Object dao;
    public final RoomSQLiteQuery query;
    public final int kind;

    public ChannelQueryCallable(Object dao, RoomSQLiteQuery query, int kind) {
        this.dao = dao;
        this.query = query;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        // Any dao that is not a ChannelDaoImpl is cast to PlaylistDaoImpl, so another type throws
        // ClassCastException.
        RoomDatabase database = dao instanceof ChannelDaoImpl ? ((ChannelDaoImpl) dao).database : ((PlaylistDaoImpl) dao).database;
        // false means the cursor is not copied into memory first, and null means no cancellation
        // signal.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            switch (kind) {
                case 2: case 3: case 7: case 8: case 12:
                    // These kinds read column 0 as text; a SQL NULL becomes a null entry rather
                    // than being skipped.
                    List<String> strings = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        strings.add(cursor.isNull(0) ? null : cursor.getString(0));
                    }
                    return strings;
                case 9: case 10: case 14: case 19: case 20: case 21:
                    // Single-value kinds read column 0 of the first row; an empty result gives 0,
                    // as for a count over no rows.
                    return cursor.moveToFirst() ? cursor.getInt(0) : 0;
                case 22:
                    // Columns are found by name, so a query lacking groupTitle or count throws
                    // IllegalArgumentException before any row is read.
                    int groupIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupTitle");
                    int countIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count");
                    List<GroupCount> counts = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        counts.add(new GroupCount(cursor.getString(groupIndex), cursor.getInt(countIndex)));
                    }
                    return counts;
                case 24: case 25:
                    int[] playlistColumns = columns(cursor, "id", "name", "url", "type", "username", "password", "macAddress", "lastUpdated");
                    List<PlaylistEntity> playlists = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        playlists.add(new PlaylistEntity(cursor.getLong(playlistColumns[0]), cursor.getString(playlistColumns[1]), cursor.getString(playlistColumns[2]),
                                cursor.getString(playlistColumns[3]), cursor.getString(playlistColumns[4]), cursor.getString(playlistColumns[5]), cursor.getString(playlistColumns[6]),
                                cursor.getLong(playlistColumns[7])));
                    }
                    if (kind == 25) {
                        // Kind 25 keeps only the first row, or null when nothing matched.
                        return playlists.isEmpty() ? null : playlists.get(0);
                    }
                    return playlists;
                default:
                    // Every kind not listed above maps full channel rows, so a new kind ends up
                    // here unless it gets its own case.
                    int[] channelColumns = columns(cursor, "id", "name", "logoUrl", "groupTitle", "streamUrl", "tvgId", "isFavorite",
                            "playlistId", "contentType", "lastWatched");
                    List<ChannelEntity> channels = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // isFavorite is read as an int, and any non-zero value becomes true.
                        channels.add(new ChannelEntity(cursor.getString(channelColumns[0]), cursor.getString(channelColumns[1]), cursor.getString(channelColumns[2]),
                                cursor.getString(channelColumns[3]), cursor.getString(channelColumns[4]), cursor.getString(channelColumns[5]), cursor.getInt(channelColumns[6]) != 0,
                                cursor.getLong(channelColumns[7]), cursor.getString(channelColumns[8]), cursor.getLong(channelColumns[9])));
                    }
                    // getById (kind 6) returns the one row or null.
                    if (kind == 6) {
                        return channels.isEmpty() ? null : channels.get(0);
                    }
                    return channels;
            }
        } finally {
            // This runs even when a column lookup throws; release hands the query back to Room's
            // acquire pool.
            cursor.close();
            query.release();
        }
    }

    /** Column indices looked up once per query, as Room's generated code does. */
    private static int[] columns(Cursor cursor, String... names) {
        // Indices keep the order of names, so callers index the array by the position of the name
        // they passed.
        int[] indices = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            indices[i] = CursorUtil.getColumnIndexOrThrow(cursor, names[i]);
        }
        return indices;
    }
}
