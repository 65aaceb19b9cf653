/*
 * A FrameLayout that feeds every touch event into a VelocityTracker and stops passing move events
 * to its children as soon as horizontal speed exceeds vertical speed. The tracker is created
 * lazily on the first event and released on up, on cancel, or at the horizontal cutoff. After any
 * release, the next event starts a fresh tracker.
 */
package com.raltetix.news.harb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

public class SideLayout extends FrameLayout {


    private VelocityTracker mVelocityTracker;

    public SideLayout(Context context) {
        super(context);
    }

    public SideLayout(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public SideLayout(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        acquireVelocityTracker(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // stop dispatching once the movement is mainly horizontal
                mVelocityTracker.computeCurrentVelocity(500);
                if (Math.abs(mVelocityTracker.getXVelocity()) > Math.abs(mVelocityTracker.getYVelocity())) {
                    releaseVelocityTracker();
                    // Returning false reports the move as unhandled and skips super, so children
                    // do not see this event.
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                releaseVelocityTracker();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void acquireVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

}
