/*
 * Saves the media player chosen in the player dialog. A button index is mapped to a player
 * identifier, which is passed to the fragment's static save helper together with the preferences,
 * the key and both maps. Indexes 0 to 3 select fixed players, and every other value selects the
 * system player.
 */
package app.actions;

import android.content.SharedPreferences;
import android.view.View;

import com.quanenor.app.presentation.settings.ChoosePlayerDialogFragment;

import java.util.Map;

// One click listener for all player options; the index selects the player key.
public final class ChoosePlayerClickListener implements View.OnClickListener {

    public final int index;
    public final SharedPreferences preferences;
    public final String playerKey;
    public final ChoosePlayerDialogFragment fragment;
    /**
     * Stored as Object even though the constructor takes a Map, so onClick casts it back to Map on
     * every click.
     */
    public final Object options;
    public final Object labels;

    public ChoosePlayerClickListener(SharedPreferences preferences, String playerKey, ChoosePlayerDialogFragment fragment, Map options, Map labels, int index) {
        this.index = index;
        this.preferences = preferences;
        this.playerKey = playerKey;
        this.fragment = fragment;
        this.options = options;
        this.labels = labels;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                // The labels map is passed before the options map here, which is the reverse of
                // the constructor's parameter order.
                ChoosePlayerDialogFragment.savePlayerChoice(this.preferences, this.playerKey, this.fragment, (Map) this.labels, (Map) this.options, "ijkplayer");
                return;
            case 1:
                ChoosePlayerDialogFragment.savePlayerChoice(this.preferences, this.playerKey, this.fragment, (Map) this.labels, (Map) this.options, "exoplayer");
                return;
            case 2:
                ChoosePlayerDialogFragment.savePlayerChoice(this.preferences, this.playerKey, this.fragment, (Map) this.labels, (Map) this.options, "vlc");
                return;
            case 3:
                ChoosePlayerDialogFragment.savePlayerChoice(this.preferences, this.playerKey, this.fragment, (Map) this.labels, (Map) this.options, "mxplayer");
                return;
            // Index 4 and any value outside 0 to 3, including a negative one, fall back to the
            // system player.
            default:
                ChoosePlayerDialogFragment.savePlayerChoice(this.preferences, this.playerKey, this.fragment, (Map) this.labels, (Map) this.options, "system");
        }
    }
}
