/*
 * Forwards a click to AddProfileActivity.selectSourceType. It always passes the same three layouts
 * and three buttons, and uses the stored integer only to choose the source type string. Every
 * field is final and set in the constructor, so a given instance always makes the same call.
 */
package app.playlist;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanenor.app.presentation.profile.AddProfileActivity;

public final class ProfileTypeClickListener implements View.OnClickListener {
    public final int type;
    public final LinearLayout xtreamLayout;
    public final LinearLayout m3uLayout;
    public final LinearLayout stalkerLayout;
    public final Button xtreamButton;
    public final Button m3uButton;
    public final Button stalkerButton;

    /**
     * The int comes last, after the layouts and buttons in xtream, m3u, stalker order; callers
     * must keep that order, since the compiler cannot catch swapped arguments of the same type.
     */
    public ProfileTypeClickListener(LinearLayout xtreamLayout, LinearLayout m3uLayout, LinearLayout stalkerLayout, Button xtreamButton, Button m3uButton,
                         Button stalkerButton, int type) {
        this.type = type;
        this.xtreamLayout = xtreamLayout;
        this.m3uLayout = m3uLayout;
        this.stalkerLayout = stalkerLayout;
        this.xtreamButton = xtreamButton;
        this.m3uButton = m3uButton;
        this.stalkerButton = stalkerButton;
    }

    @Override
    public final void onClick(View v) {
        // Code 0 selects XTREAM and 1 selects M3U; the six views are passed unchanged in every
        // branch.
        switch (type) {
            case 0:
                AddProfileActivity.selectSourceType(
                    xtreamLayout,
                    m3uLayout,
                    stalkerLayout,
                    xtreamButton,
                    m3uButton,
                    stalkerButton,
                    "XTREAM"
                );
                break;
            case 1:
                AddProfileActivity.selectSourceType(
                    xtreamLayout,
                    m3uLayout,
                    stalkerLayout,
                    xtreamButton,
                    m3uButton,
                    stalkerButton,
                    "M3U"
                );
                break;
            // Any code other than 0 or 1, including negatives and 2, selects STALKER.
            default:
                AddProfileActivity.selectSourceType(
                    xtreamLayout,
                    m3uLayout,
                    stalkerLayout,
                    xtreamButton,
                    m3uButton,
                    stalkerButton,
                    "STALKER"
                );
                break;
        }
    }

}
