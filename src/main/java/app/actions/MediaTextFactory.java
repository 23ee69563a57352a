/*
 * Static helpers that build a media session caller description and precomputed-text parameters, so
 * callers can reach these API 28 types through one class.
 */
package app.actions;

import android.media.session.MediaSessionManager;
import android.text.PrecomputedText;
import android.text.TextPaint;

/**
 * Factory calls for newer-SDK media session and precomputed text types.
 */
public abstract class MediaTextFactory {

    public static MediaSessionManager.RemoteUserInfo newRemoteUserInfo(int pid, int uid, String clientPackageName) {
        // The framework constructor takes the package name first, so the arguments are reordered
        // from this method's order.
        return new MediaSessionManager.RemoteUserInfo(clientPackageName, pid, uid);
    }

    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }
}
