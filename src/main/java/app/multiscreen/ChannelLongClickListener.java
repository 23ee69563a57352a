/*
 * On a long press, records this listener's fixed index as the activity's selected screen and then
 * opens the picker. Returning true consumes the long click, so no ordinary click follows it.
 */
package app.multiscreen;

import android.view.View;

import com.quanenor.app.presentation.multiscreen.MultiScreenActivity;

public final class ChannelLongClickListener implements View.OnLongClickListener {

    public final MultiScreenActivity activity;

    public final int index;

    public ChannelLongClickListener(MultiScreenActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.activity.setSelectedScreen(this.index);
        this.activity.showPicker();
        return true;
    }
}
