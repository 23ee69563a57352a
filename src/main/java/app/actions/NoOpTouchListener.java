package app.actions;

import android.view.MotionEvent;

import androidx.recyclerview.widget.o0_2;

/**
 * Touch listener that does nothing.
 */
public final class NoOpTouchListener implements o0_2 {
    @Override
    public final void a(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning false never intercepts, so every touch takes its normal path.
        return false;
    }
}
