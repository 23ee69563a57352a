// Library code that R8 merged into app.player.PlayerTouchListener as its default kind: Material's
// DropdownMenuEndIconDelegate touch lambda. No app code creates it; kept here verbatim, out of the build.
package app.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Holds one untyped target; onTouch casts it to h_2 on every event, so any other target type
 * throws ClassCastException.
 */
final class PlayerTouchListenerLibraryCopy {
    public final Object target;

    PlayerTouchListenerLibraryCopy(Object target) {
        this.target = target;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // switch (0) has only a default branch, so that branch always runs.
        switch (0) {
            default: {
                com.google.android.material.textfield.h_2 delegate =
                        (com.google.android.material.textfield.h_2) this.target;
                // Throws NullPointerException when target is null.
                delegate.getClass();
                // Action 1 is MotionEvent.ACTION_UP; down and move events skip straight to return
                // false.
                if (motionEvent.getAction() == 1) {
                    // Example: o at 1000 and a lift at 1250 gives 250, so m keeps its value; a
                    // lift at 1400 gives 400 and m is cleared first.
                    long elapsed = System.currentTimeMillis() - delegate.o;
                    // A gap over 300 ms, or a negative gap from a clock change, clears m before
                    // u() runs; the timestamp is then renewed.
                    if (elapsed < 0 || elapsed > 300) {
                        delegate.m = false;
                    }
                    delegate.u();
                    delegate.m = true;
                    delegate.o = System.currentTimeMillis();
                }
                // Returns false so the view still handles the touch itself.
                return false;
            }
        }
    }
}
