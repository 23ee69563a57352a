/*
 * RecyclerView item-touch listener that never intercepts, so touches reach the list's children and
 * normal scrolling.
 */
package app.actions;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class NoOpTouchListener implements RecyclerView.OnItemTouchListener {
    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Returning false leaves the gesture with the children.
        return false;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
