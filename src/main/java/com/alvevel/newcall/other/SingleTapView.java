package com.alvevel.newcall.other;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that claims single taps only: GestureDetector.onTouchEvent returns true for the
 * up event of a tap and false for everything else, so a drag is left to the caller.
 */
public class SingleTapView implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
