/*
 * Turns touch events on a view into four-direction swipe callbacks. Each event is passed to a
 * GestureDetector, whose listener classifies a fling by its dominant axis, distance and speed. It
 * then calls one of the swipe hooks, which do nothing by default and are meant to be overridden by
 * subclasses.
 */
package com.renvalin.fateyandroid.custom.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener (Context mContext){
        gestureDetector = new GestureDetector(mContext, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned as the touch result, so the view consumes the event
        // when the detector handles it.
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both limits must be exceeded on the dominant axis: distance in pixels and speed in
         * pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 300;
        private static final int SWIPE_VELOCITY_THRESHOLD = 300;

        @Override
        public boolean onDown(MotionEvent e) {
                // Returning true for the initial down keeps the gesture flowing to the detector so
                // onFling can be reported.
                return true;
            }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean status = false;
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // The larger displacement picks the axis. Example: diffX -400, diffY 50 and
                    // velocityX -900 pass both limits and call onSwipeLeft.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                            status = true;
                        }
                    } else {
                        if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY > 0) {
                                onSwipeBottom();
                            } else {
                                onSwipeTop();
                            }
                            status = true;
                        }
                    }

                } catch (Exception exception) {
                    // Any failure while classifying is printed and the fling is reported as not
                    // handled.
                    exception.printStackTrace();
                }
                // True only when a swipe hook was called.
                return status;
            }

    }

    /**
     * Called for a rightward fling; the default ignores it.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
