package fr.cynenex.codex.gadgets.signet;

import android.view.GestureDetector;
import android.view.MotionEvent;

import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

/**
 * Simple Gesture Listener that detect Swipe direction and sends events to event
 * hub accordingly
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Returning true makes SwipeGadgetView's dispatchTouchEvent report the down as handled, so the
	 * rest of the gesture keeps arriving.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Detection du mode DOWN

		return true;
	}

	/**
	 * React to onFling events (SWIPE movements). Detect LEFT&RIGHT, then sends
	 * EVENT_CODE_50 to the Event Hub
	 * 
	 * @param e1
	 *            Event before the swipe
	 * @param e2
	 *            Event after the swipe
	 * @param velocityX
	 *            X velocity
	 * @param velocityY
	 *            Y velocity
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Only horizontal travel over 100 pixels counts. Speed and vertical distance are ignored.
		if (Math.abs(e1.getX() - e2.getX()) > 100.0F) {
			// left&right
			EventHub.getInstance().stateChannel.publish(new Event<String>("",EventCodes.EVENT_CODE_50));
		}
		return true;
	}
}
