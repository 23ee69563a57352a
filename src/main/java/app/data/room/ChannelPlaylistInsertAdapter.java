/*
 * Insertion adapter shared by two entity kinds: entityType 0 writes ChannelEntity rows into
 * channels and any other value writes PlaylistEntity rows into playlists. createQuery supplies the
 * SQL that Room compiles, and bind fills its placeholders for each entity, so the placeholder
 * order in one must match the bind indices in the other.
 */
package app.data.room;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quanenor.app.data.local.database.ChannelEntity;
import com.quanenor.app.data.local.database.PlaylistEntity;

public final class ChannelPlaylistInsertAdapter extends EntityInsertionAdapter {
    /**
     * Set at construction and final, so one instance handles a single table.
     */
    public final int entityType;

    public ChannelPlaylistInsertAdapter(RoomDatabase roomDatabase, int entityType) {
        super(roomDatabase);
        this.entityType = entityType;
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        switch (this.entityType) {
            case 0:
                // OR REPLACE means a channel whose id already exists overwrites the old row rather
                // than failing.
                return "INSERT OR REPLACE INTO `channels` (`id`,`name`,`logoUrl`,`groupTitle`,`streamUrl`,`tvgId`,`isFavorite`,`playlistId`,`contentType`,`lastWatched`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            default:
                // nullif turns an id of 0 into NULL so AUTOINCREMENT assigns a fresh id; a
                // playlist with id 0 is inserted as new, while id 7 replaces row 7.
                return "INSERT OR REPLACE INTO `playlists` (`id`,`name`,`url`,`type`,`username`,`password`,`macAddress`,`lastUpdated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
        }
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        switch (this.entityType) {
            case 0:
                ChannelEntity channelEntity = (ChannelEntity) entity;
                // Null strings are bound as SQL NULL; since every channels column is NOT NULL with
                // no default, such a row makes the insert fail with a constraint error.
                if (channelEntity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, channelEntity.getId());
                }
                if (channelEntity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, channelEntity.getName());
                }
                if (channelEntity.getLogoUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, channelEntity.getLogoUrl());
                }
                if (channelEntity.getGroupTitle() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, channelEntity.getGroupTitle());
                }
                if (channelEntity.getStreamUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, channelEntity.getStreamUrl());
                }
                if (channelEntity.getTvgId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, channelEntity.getTvgId());
                }
                // The boolean is stored as 1 or 0 to fit the INTEGER column.
                statement.bindLong(7, channelEntity.isFavorite() ? 1L : 0L);
                statement.bindLong(8, channelEntity.getPlaylistId());
                if (channelEntity.getContentType() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, channelEntity.getContentType());
                }
                // Index 10 is the last of the ten placeholders, matching the column order in
                // createQuery.
                statement.bindLong(10, channelEntity.getLastWatched());
                break;
            default:
                // The cast assumes the entity matches entityType; passing a ChannelEntity here
                // throws ClassCastException.
                PlaylistEntity playlistEntity = (PlaylistEntity) entity;
                // The id is always bound, and the nullif in the query decides whether it is kept
                // or replaced by a generated one.
                statement.bindLong(1, playlistEntity.getId());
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
                // lastUpdated is a primitive long and fills the eighth placeholder.
                statement.bindLong(8, playlistEntity.getLastUpdated());
                break;
        }
    }
}
