/*
 * RecyclerView holder whose item view is itself a TextView. It keeps that view in label so binding
 * can set text without a lookup.
 */
package app.multiscreen;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Plain text view holder. */
public final class TextViewHolder extends RecyclerView.ViewHolder {

    public final TextView label;

    public TextViewHolder(TextView label) {
        super(label);
        this.label = label;
    }
}
