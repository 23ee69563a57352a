/*
 * Turns MediaPlayer info events into UI updates posted on the UI thread. Buffering start posts
 * kind 1, while rendering start and buffering end both fall through to kind 2. These mirror kinds
 * 4 and 5 in the IJK listener.
 */
package app.player;

import android.media.MediaPlayer;

import com.quanenor.app.presentation.player.IJKPlayerActivity;

public final class MediaInfoListener implements MediaPlayer.OnInfoListener {

    public final IJKPlayerActivity activity;

    public MediaInfoListener(IJKPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // 3: rendering started, 701: buffering started, 702: buffering ended
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                this.activity.runOnUiThread(new UiUpdateTask(this.activity, 1));
                return false;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                break;
            default:
                // Other codes are ignored, and every path reports the info as unhandled.
                return false;
        }
        this.activity.runOnUiThread(new UiUpdateTask(this.activity, 2));
        return false;
    }
}
