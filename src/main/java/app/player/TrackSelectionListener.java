/*
 * Applies the user's choice from a track selection dialog to an ExoPlayer. The dialog position
 * indexes two parallel lists: tracks holds a TrackSelectionOverride or null, and indices holds the
 * matching track type. A non-null override is applied and its type is enabled. A null entry for
 * the text type turns subtitles off.
 */
package app.player;

import android.content.DialogInterface;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;

/** Click listener for the ExoPlayer track selection dialog. */
public final class TrackSelectionListener implements DialogInterface.OnClickListener {

    public final ArrayList tracks;

    public final ArrayList indices;

    public final ExoPlayer player;

    public TrackSelectionListener(ArrayList tracks, ArrayList indices, ExoPlayer player) {
        this.tracks = tracks;
        this.indices = indices;
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Both lists need an entry at which. Because the lists are raw, an element of the wrong
        // type throws ClassCastException.
        TrackSelectionOverride trackSelectionOverride = (TrackSelectionOverride) this.tracks.get(which);
        int trackType = ((Number) this.indices.get(which)).intValue();
        // A type of -1 makes the click change nothing.
        if (trackType != -1) {
            Player exoPlayer = this.player;
            // A null override for any type other than text falls through and changes nothing. For
            // example, with indices [1, 3, 3] and tracks [a, b, null], which 1 applies b and which
            // 2 disables text.
            if (trackSelectionOverride != null) {
                // setOverrideForType replaces any earlier override for the same type. The type is
                // then re-enabled, so text that was turned off shows again.
                TrackSelectionParameters.Builder override = exoPlayer.getTrackSelectionParameters().buildUpon()
                        .setOverrideForType(trackSelectionOverride);
                override.setTrackTypeDisabled(trackType, false);
                exoPlayer.setTrackSelectionParameters(override.build());
            } else {
                // 3 is the text track type: no override means subtitles off
                if (trackType == C.TRACK_TYPE_TEXT) {
                    TrackSelectionParameters.Builder override = exoPlayer.getTrackSelectionParameters().buildUpon();
                    override.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                    exoPlayer.setTrackSelectionParameters(override.build());
                }
            }
        }
    }
}
