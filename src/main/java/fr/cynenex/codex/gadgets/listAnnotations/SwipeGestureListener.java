/*
 * Gesture listener that publishes a timer cancel request when a fling moves more than 100 pixels
 * horizontally.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

import android.view.GestureDetector;
import android.view.MotionEvent;

import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent event) {

        // GestureDetector reports a later fling only if onDown returns true.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

        final float MIN_DELTA_X = 100;

        // For example a fling from x 50 to x 180 covers 130 and publishes TIMER_CANCEL_REQUEST;
        // vertical distance is ignored.
        if (Math.abs(event1.getX() - event2.getX()) > MIN_DELTA_X)
            EventHub.getInstance().requestChannel.publish(new Event<>("", EventCodes.TIMER_CANCEL_REQUEST));

        return true;
    }
}
