/*
 * Wraps a ConceptWebView so each touch event also reaches a GestureDetector driven by a
 * SwipeGestureListener.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import fr.cynenex.ui.ConceptWebView;

public class GestureContainer extends ConceptWebView {
    private GestureDetector gd;
    private SwipeGestureListener sgl = new SwipeGestureListener();

    public GestureContainer(Activity hostActivity) {
        super(hostActivity);
        gd = new GestureDetector(hostActivity, sgl);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The web view handles the event first; the detector's result is then returned as the
        // handled flag.
        super.dispatchTouchEvent(ev);
        return gd.onTouchEvent(ev);
    }
}
