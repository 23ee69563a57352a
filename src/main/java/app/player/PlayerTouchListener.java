package app.player;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.quanenor.app.presentation.player.IJKPlayerActivity;
import com.quanenor.app.presentation.player.PlayerActivity;
import com.quanenor.app.presentation.player.VLCPlayerActivity;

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
            // Kinds 0 to 2 pass the event to a GestureDetector and return true, consuming it, so
            // the view's own touch handling does not run.
            case 0: {
                int initialIndex = IJKPlayerActivity.INITIAL_INDEX;
                ((GestureDetector) this.target).onTouchEvent(motionEvent);
                return true;
            }
            case 1: {
                int initialIndex = PlayerActivity.INITIAL_INDEX;
                ((GestureDetector) this.target).onTouchEvent(motionEvent);
                return true;
            }
            case 2: {
                int initialIndex = VLCPlayerActivity.INITIAL_INDEX;
                ((GestureDetector) this.target).onTouchEvent(motionEvent);
                return true;
            }
            default: {
                com.google.android.material.textfield.h_2 delegate =
                        (com.google.android.material.textfield.h_2) this.target;
                // Throws NullPointerException when target is null.
                delegate.getClass();
                if (motionEvent.getAction() == 1) {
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
