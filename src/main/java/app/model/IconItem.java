/*
 * Immutable holder that pairs a drawable and a label with an enabled flag and an ItemState. Every
 * field is final and is set only in the constructor.
 */
package app.model;

import android.graphics.drawable.Drawable;

import app.session.ItemState;

public final class IconItem {

    public final Drawable icon;

    public final boolean enabled;

    public final String label;

    public final ItemState model;

    public IconItem(Drawable icon, boolean enabled, ItemState model, String label) {
        this.icon = icon;
        this.enabled = enabled;
        this.model = model;
        this.label = label;
    }
}
