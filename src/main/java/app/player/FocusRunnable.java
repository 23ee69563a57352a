/*
 * Posted task that acts on a LinearLayout according to kind. Kind 2 detaches the layout from its
 * parent. Every other kind, negative ones included, moves focus to the layout's second child.
 */
package app.player;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

public final class FocusRunnable implements Runnable {

    public final int kind;

    public final LinearLayout layout;

    public FocusRunnable(LinearLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Child 1 is the second child. With one child or none, nothing receives focus. For
                // example, with three children, focus goes to getChildAt(1).
                if (this.layout.getChildCount() > 1) {
                    this.layout.getChildAt(1).requestFocus();
                    return;
                }
                return;
            }
            case 1: {
                if (this.layout.getChildCount() > 1) {
                    this.layout.getChildAt(1).requestFocus();
                    return;
                }
                return;
            }
            case 2: {
                // Only a ViewGroup parent can remove the view. With no parent, or a parent that is
                // not a ViewGroup, the layout stays where it is.
                ViewParent parent = this.layout.getParent();
                ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (group != null) {
                    group.removeView(this.layout);
                    return;
                }
                return;
            }
            default: {
                if (this.layout.getChildCount() > 1) {
                    this.layout.getChildAt(1).requestFocus();
                    return;
                }
                return;
            }
        }
    }
}
