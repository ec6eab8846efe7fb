/*
 * Attaches itself to the view on construction and compares each later move and lift with the point
 * of the last down.
 */
package com.belritra.dancemusic.extra;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listens to a view's touches and reports a horizontal move longer than MIN_DISTANCE, once per
 * touch, with its direction.
 */
public class SwipeDetector implements View.OnTouchListener {

    private static final int MIN_DISTANCE = 100;

    private onSwipeEvent swipeEventListener;
    private float downX, downY;
    private boolean reported;

    public SwipeDetector(View v) {
        v.setOnTouchListener(this);
    }

    public void setOnSwipeListener(onSwipeEvent listener) {
        swipeEventListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                reported = false;
                // Returning true for the down is what keeps the view delivering the move and up
                // events of this touch to the listener.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // The horizontal distance has to beat both the threshold and the vertical
                // distance; down at x 0, y 0 and a move to x 150, y 20 reports LEFT_TO_RIGHT, and
                // reported blocks any further report until the next down.
                if (!reported && Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaX) > Math.abs(deltaY)) {
                    reported = true;
                    if (swipeEventListener != null) {
                        swipeEventListener.SwipeEventDetected(v, deltaX > 0 ? SwipeTypeEnum.LEFT_TO_RIGHT : SwipeTypeEnum.RIGHT_TO_LEFT);
                    }
                }
                return true;
            default:
                // Other actions, cancel among them, are left unconsumed.
                return false;
        }
    }

    public interface onSwipeEvent {
        void SwipeEventDetected(View v, SwipeTypeEnum SwipeType);
    }

    public enum SwipeTypeEnum {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }
}
