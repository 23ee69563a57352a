/*
 * Binds a PlaylistEntity onto Room's update statement for the playlists table, so that handle
 * rewrites every column of the row whose id matches the entity's id. Room takes the SQL from
 * createQuery and calls bind once for each entity. Positions 1 to 8 fill the SET list and position
 * 9 fills the WHERE clause.
 */
package app.data.room;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quanenor.app.data.local.database.PlaylistEntity;

public final class PlaylistUpdateAdapter extends EntityDeletionOrUpdateAdapter<PlaylistEntity> {
    public PlaylistUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, PlaylistEntity playlistEntity) {
        // The id is bound twice, here and at position 9, so the row keeps its id while every other
        // column is overwritten.
        statement.bindLong(1, playlistEntity.getId());
        // Each nullable text column is written as NULL when its getter returns null, rather than
        // being left as it was.
        if (playlistEntity.getName() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, playlistEntity.getName());
        }
        if (playlistEntity.getUrl() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, playlistEntity.getUrl());
        }
        if (playlistEntity.getType() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, playlistEntity.getType());
        }
        if (playlistEntity.getUsername() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, playlistEntity.getUsername());
        }
        if (playlistEntity.getPassword() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, playlistEntity.getPassword());
        }
        if (playlistEntity.getMacAddress() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, playlistEntity.getMacAddress());
        }
        // lastUpdated is a long and is always written, so it overwrites the stored value on every
        // update.
        statement.bindLong(8, playlistEntity.getLastUpdated());
        statement.bindLong(9, playlistEntity.getId());
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint violation fail this statement with an exception; an id with
        // no row updates nothing.
        return "UPDATE OR ABORT `playlists` SET `id` = ?,`name` = ?,`url` = ?,`type` = ?,`username` = ?,`password` = ?,`macAddress` = ?,`lastUpdated` = ? WHERE `id` = ?";
    }
}
