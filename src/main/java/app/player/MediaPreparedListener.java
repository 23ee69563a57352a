/*
 * When MediaPlayer finishes preparing, this starts playback, zeroes the activity's retryCount and
 * posts UiUpdateTask kind 0. Kind 0 is the MediaPlayer counterpart of kind 3 in the IJK listener.
 */
package app.player;

import android.media.MediaPlayer;

import com.quanenor.app.presentation.player.IJKPlayerActivity;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {

    public final IJKPlayerActivity activity;

    public MediaPreparedListener(IJKPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        IJKPlayerActivity activity = this.activity;
        activity.retryCount = 0;
        activity.runOnUiThread(new UiUpdateTask(this.activity, 0));
    }
}
