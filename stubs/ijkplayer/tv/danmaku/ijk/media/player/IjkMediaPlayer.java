// Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which is not served: it decodes nothing; prepareAsync
// reports prepared + rendering start for a URL whose scheme is in the protocol whitelist, else an error.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.Arrays;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private String protocolWhitelist = "file,http,https";
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private long position;

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
        if (category == OPT_CATEGORY_FORMAT && "protocol_whitelist".equals(name)) protocolWhitelist = value;
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setSurface(Surface surface) {
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void prepareAsync() {
        String scheme = dataSource == null ? null : Uri.parse(dataSource).getScheme();
        boolean supported = scheme != null && Arrays.asList(protocolWhitelist.split(",")).contains(scheme);
        handler.post(() -> {
            if (released) return;
            if (!supported) {
                if (onError != null) onError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_UNSUPPORTED);
                return;
            }
            if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_BUFFERING_START, 0);
            prepared = true;
            if (onPrepared != null) onPrepared.onPrepared(this);
            if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        });
    }

    @Override
    public void start() {
        if (prepared && !released) playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void seekTo(long msec) {
        position = Math.max(0, msec);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public IjkTrackInfo[] getTrackInfo() {
        return prepared ? new IjkTrackInfo[0] : null;
    }
}
