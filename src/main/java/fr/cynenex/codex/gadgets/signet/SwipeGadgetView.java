/*
 * WebView subclass that passes every touch event both to the normal WebView handling and to a
 * GestureDetector using a SwipeGestureListener.
 */
package fr.cynenex.codex.gadgets.signet;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import fr.cynenex.ui.ConceptWebView;

/**
 * View detecting swiping direction
 */
public class SwipeGadgetView extends ConceptWebView {
	private SwipeGestureListener gestureListener = new SwipeGestureListener();
	private GestureDetector gestureDetector;

	public SwipeGadgetView(Activity activity) {
		super(activity);
		gestureDetector = new GestureDetector(activity, gestureListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The superclass result is discarded, so whether the event counts as consumed depends only
		// on the gesture detector.
		super.dispatchTouchEvent(event);
		return gestureDetector.onTouchEvent(event);
	}
}
