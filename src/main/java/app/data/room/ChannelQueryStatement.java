/*
 * Reusable Room statement whose SQL depends on queryType: 0 deletes a playlist's channels, 1
 * clears all channels, 2 and 3 update one channel's favorite flag or last-watched time, and any
 * other value deletes a playlist by id; callers bind the placeholders in the order they appear.
 */
package app.data.room;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ChannelQueryStatement extends SharedSQLiteStatement {
    public final int queryType;

    public ChannelQueryStatement(RoomDatabase roomDatabase, int queryType) {
        super(roomDatabase);
        this.queryType = queryType;
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        switch (this.queryType) {
            case 0:
                return "DELETE FROM channels WHERE playlistId = ?";
            case 1:
                return "DELETE FROM channels";
            case 2:
                return "UPDATE channels SET isFavorite = ? WHERE id = ?";
            case 3:
                return "UPDATE channels SET lastWatched = ? WHERE id = ?";
            default:
                return "DELETE FROM playlists WHERE id = ?";
        }
    }
}
