/*
 * Deferred task that loads a media source into an ExoPlayer, prepares it and asks it to play as
 * soon as it is ready.
 */
package app.multiscreen;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.BaseMediaSource;

import com.quanenor.app.presentation.multiscreen.MultiScreenActivity;

public final class PrepareRunnable implements Runnable {

    public final int kind;

    public final ExoPlayer player;

    public final BaseMediaSource source;

    public PrepareRunnable(ExoPlayer player, BaseMediaSource source, int kind) {
        this.kind = kind;
        this.player = player;
        this.source = source;
    }

    @Override
    public final void run() {
        // Both branches make the same three player calls. prepare follows setMediaSource so that
        // the new source is the one loaded. Play-when-ready then starts playback once preparation
        // completes.
        switch (this.kind) {
            case 0:
                int initialIndex = MultiScreenActivity.INITIAL_INDEX;
                this.player.setMediaSource(this.source);
                this.player.prepare();
                this.player.setPlayWhenReady(true);
                return;
            default:
                this.player.setMediaSource(this.source);
                this.player.prepare();
                this.player.setPlayWhenReady(true);
                return;
        }
    }
}
