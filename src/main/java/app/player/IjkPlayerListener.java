/*
 * One object serves as the prepared, error and info listener of an IJK media player. It forwards
 * errors to the activity and starts playback once prepared. It also posts UiUpdateTask kinds 3, 4
 * and 5 through runOnUiThread, so those UI updates run on the UI thread.
 */
package app.player;

import com.quanenor.app.presentation.player.IJKPlayerActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public final class IjkPlayerListener implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener {

    public final IJKPlayerActivity activity;

    public IjkPlayerListener(IJKPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        this.activity.onPlayerError(what, extra);
        // Returning true reports the error as handled by this listener.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // 3: rendering started, 701: buffering started, 702: buffering ended
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                this.activity.runOnUiThread(new UiUpdateTask(this.activity, 4));
                return false;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                break;
            default:
                // Any other info code is ignored. Every path through onInfo returns false.
                return false;
        }
        this.activity.runOnUiThread(new UiUpdateTask(this.activity, 5));
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Playback starts first. Then retryCount is reset, so a successful prepare clears earlier
        // retries before kind 3 is posted.
        iMediaPlayer.start();
        IJKPlayerActivity activity = this.activity;
        activity.retryCount = 0;
        activity.runOnUiThread(new UiUpdateTask(this.activity, 3));
    }
}
