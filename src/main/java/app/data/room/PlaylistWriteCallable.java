/*
 * Runs a single playlist write for PlaylistDaoImpl inside its own transaction. Kind 0 inserts the
 * entity and returns the new row id boxed as a Long. Any other kind updates the row through the
 * DAO's update adapter and returns Unit.
 */
package app.data.room;

import androidx.room.RoomDatabase;

import com.quanenor.app.data.local.database.PlaylistEntity;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class PlaylistWriteCallable implements Callable<Object> {

    // 0 inserts the playlist and returns its row id, any other value updates it
    public final int kind;
    public final PlaylistDaoImpl dao;
    public final PlaylistEntity playlist;

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                PlaylistDaoImpl playlistDaoImpl = this.dao;
                RoomDatabase roomDatabase = playlistDaoImpl.database;
                roomDatabase.beginTransaction();
                try {
                    // The row id from insertAndReturnId is returned after
                    // setTransactionSuccessful; the finally then commits before the value reaches
                    // the caller.
                    Long rowId = Long.valueOf(playlistDaoImpl.insertAdapter.insertAndReturnId(this.playlist));
                    roomDatabase.setTransactionSuccessful();
                    return rowId;
                } finally {
                    // If the insert throws, setTransactionSuccessful is skipped and ending the
                    // transaction here rolls the insert back.
                    roomDatabase.endTransaction();
                }
            default:
                PlaylistDaoImpl playlistDaoImpl2 = this.dao;
                RoomDatabase roomDatabase2 = playlistDaoImpl2.database;
                roomDatabase2.beginTransaction();
                try {
                    playlistDaoImpl2.updateAdapter.handle(this.playlist);
                    roomDatabase2.setTransactionSuccessful();
                    // Returns Unit because any count from handle is discarded.
                    return Unit.INSTANCE;
                } finally {
                    roomDatabase2.endTransaction();
                }
        }
    }

    public PlaylistWriteCallable(PlaylistDaoImpl playlistDaoImpl, PlaylistEntity playlistEntity, int kind) {
        this.kind = kind;
        this.dao = playlistDaoImpl;
        this.playlist = playlistEntity;
    }
}
