/*
 * Turns a view's raw touches into four swipe callbacks, which do nothing here and are meant to be
 * overridden. onTouch hands every event to the GestureDetector built in the constructor. The
 * detector reports flings to the inner listener, which picks the dominant axis and the direction
 * and calls one callback.
 */
package audio.bible.offline;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger displacement decides the axis, and equal values go vertical. Example:
                // diffX -150, diffY 40 and velocityX -300 pass both thresholds and call
                // onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // A fling with 100 pixels or less of travel, or 100 pixels per second or less
                    // of speed, calls nothing.
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Reports the fling as not consumed, whichever callback ran.
            return false;
        }
    }

    /**
     * Swipe Right / Left Selection
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    /**
     * Swipe up / down selection
     */
    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public GestureTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every finger lift, including the end of a swipe, also fires the view's click handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return gestureDetector.onTouchEvent(event);
    }
}
