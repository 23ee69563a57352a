/*
 * Forwards android.media.MediaPlayer errors, with their what and extra codes, to the activity's
 * onPlayerError. It returns true, so MediaPlayer does not also call its completion listener.
 */
package app.player;

import android.media.MediaPlayer;

import com.quanenor.app.presentation.player.IJKPlayerActivity;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {

    public final IJKPlayerActivity activity;

    public MediaErrorListener(IJKPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.activity.onPlayerError(what, extra);
        return true;
    }
}
