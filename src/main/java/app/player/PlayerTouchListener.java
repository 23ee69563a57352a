/*
 * Feeds touches on a view to a GestureDetector passed as the untyped target. Kinds 0, 1 and 2
 * behave the same: the detector sees the event, and true keeps the rest of the gesture coming to
 * this listener.
 */
package app.player;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class PlayerTouchListener implements View.OnTouchListener {

    public final int kind;

    public final Object target;

    public PlayerTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0: {
                ((GestureDetector) this.target).onTouchEvent(motionEvent);
                return true;
            }
            case 1: {
                ((GestureDetector) this.target).onTouchEvent(motionEvent);
                return true;
            }
            case 2: {
                ((GestureDetector) this.target).onTouchEvent(motionEvent);
                return true;
            }
            default:
                // Any other kind never casts target. Returning false lets the view's own touch
                // handling run.
                return false;
        }
    }
}
