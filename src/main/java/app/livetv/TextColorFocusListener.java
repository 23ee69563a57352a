/*
 * Recolours an EPG row's title and start-time text each time the row gains or loses focus, using
 * two flags fixed at construction. Focus outranks both flags. When the row is unfocused,
 * highlighted outranks dimmed, and a row with neither flag gets the default palette.
 */
package app.livetv;

import android.graphics.Color;
import android.view.View;

public final class TextColorFocusListener implements View.OnFocusChangeListener {
    public final EpgViewHolder holder;
    public final boolean highlighted;
    public final boolean dimmed;

    public TextColorFocusListener(EpgViewHolder epgViewHolder, boolean highlighted, boolean dimmed) {
        this.holder = epgViewHolder;
        this.highlighted = highlighted;
        this.dimmed = dimmed;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        EpgViewHolder epgViewHolder = this.holder;
        if (hasFocus) {
            epgViewHolder.titleText.setTextColor(Color.WHITE);
            epgViewHolder.startTimeText.setTextColor(Color.WHITE);
        } else if (highlighted) {
            epgViewHolder.titleText.setTextColor(Color.WHITE);
            epgViewHolder.startTimeText.setTextColor(Color.WHITE);
        } else if (dimmed) {
            epgViewHolder.titleText.setTextColor(Color.parseColor("#888899"));
            epgViewHolder.startTimeText.setTextColor(Color.parseColor("#666677"));
        } else {
            epgViewHolder.titleText.setTextColor(Color.parseColor("#CCCCDD"));
            epgViewHolder.startTimeText.setTextColor(Color.parseColor("#8888AA"));
        }
    }
}
