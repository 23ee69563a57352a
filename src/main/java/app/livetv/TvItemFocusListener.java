/*
 * Serves as one focus listener for two kinds of live TV list row, picked by the kind value given
 * at construction. Kind 0 treats the holder as a channel row and any other value as a group row.
 * On each focus change it recolours the row's text, treating the selected flag like focus for
 * colour. It also animates a small scale-up while the row is focused.
 */
package app.livetv;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import com.quanenor.app.R;

public final class TvItemFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final RecyclerView.ViewHolder holder;
    public final boolean selected;

    public TvItemFocusListener(RecyclerView.ViewHolder viewHolder, boolean selected, int kind) {
        this.kind = kind;
        this.holder = viewHolder;
        this.selected = selected;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // kind 0 is a channel row, any other value a group row
        switch (this.kind) {
            case 0:
                // The cast throws ClassCastException unless the holder's real type matches kind,
                // so callers must pass a matching pair.
                ChannelViewHolder channelViewHolder = (ChannelViewHolder) this.holder;
                channelViewHolder.channelNameText.setTextColor(hasFocus || this.selected ? channelViewHolder.itemView.getContext().getColor(android.R.color.white) : channelViewHolder.itemView.getContext().getColor(R.color.text_primary));
                // Only focus drives the scale. A selected but unfocused channel keeps white text
                // yet scales back to 1.0.
                float channelScale = hasFocus ? 1.03f : 1.0f;
                v.animate().scaleX(channelScale).scaleY(channelScale).setDuration(150L).start();
                return;
            default:
                GroupViewHolder groupViewHolder = (GroupViewHolder) this.holder;
                boolean selected = this.selected;
                // View.INVISIBLE keeps the indicator's space so the row does not shift.
                groupViewHolder.selectionIndicator.setVisibility(hasFocus || selected ? View.VISIBLE : View.INVISIBLE);
                groupViewHolder.nameText.setTextColor(groupViewHolder.itemView.getContext().getColor((hasFocus || selected) ? android.R.color.white : R.color.text_secondary));
                groupViewHolder.countText.setTextColor(groupViewHolder.itemView.getContext().getColor((hasFocus || selected) ? android.R.color.white : R.color.text_secondary));
                // Group rows grow by 4% against 3% for channel rows, over the same 150 ms
                // animation.
                float groupScale = hasFocus ? 1.04f : 1.0f;
                v.animate().scaleX(groupScale).scaleY(groupScale).setDuration(150L).start();
                return;
        }
    }
}
