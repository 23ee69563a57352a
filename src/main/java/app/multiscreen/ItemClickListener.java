/*
 * Handles taps in four contexts and casts the untyped target to match kind: a multi-screen tile,
 * an adapter row, or a channel entry in one of two player activities. The index picks the tile,
 * row or channel and is handed to the target unchanged.
 */
package app.multiscreen;

import android.content.Intent;
import android.view.View;

import app.actions.ItemAdapter;

import com.quanenor.app.presentation.multiscreen.MultiScreenActivity;
import com.quanenor.app.presentation.player.IJKPlayerActivity;
import com.quanenor.app.presentation.player.PlayerActivity;

/** Click listener shared by several screens; {@code kind} selects what {@code target} is and what a click does. */
public final class ItemClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;

    public final int index;

    public ItemClickListener(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                MultiScreenActivity activity = (MultiScreenActivity) this.target;
                // A tile with a URL plays in PlayerActivity. A tile whose URL is null becomes the
                // selected screen and opens the picker, just as a long press does. The index must
                // be inside getScreenUrls, or the lookup throws.
                if (activity.getScreenUrls()[this.index] != null) {
                    Intent intent = new Intent(activity, PlayerActivity.class);
                    intent.putExtra("stream_url", activity.getScreenUrls()[this.index]);
                    String title = activity.getScreenNames()[this.index];
                    // A missing name is sent as an empty title, so the stream_title extra is never
                    // null.
                    if (title == null) {
                        title = "";
                    }
                    intent.putExtra("stream_title", title);
                    activity.startActivity(intent);
                } else {
                    activity.setSelectedScreen(this.index);
                    activity.showPicker();
                }
                return;
            }
            case 1: {
                ItemAdapter adapter = (ItemAdapter) this.target;
                ((kotlin.jvm.functions.Function1) adapter.getAction()).invoke(adapter.getItems().get(this.index));
                return;
            }
            case 2: {
                IJKPlayerActivity activity = (IJKPlayerActivity) this.target;
                // The current index is stored before switchToChannel runs, then the panel closes.
                activity.setCurrentIndex(this.index);
                activity.switchToChannel(this.index);
                activity.hideSidePanel();
                return;
            }
            default: {
                // Any kind other than 0 to 2 treats target as a PlayerActivity. A kind that does
                // not match its target throws ClassCastException at this cast.
                PlayerActivity activity = (PlayerActivity) this.target;
                activity.setChannelIndex(this.index);
                activity.playChannel(this.index);
                activity.closeChannelPanel();
                return;
            }
        }
    }
}
