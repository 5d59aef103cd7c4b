/*
 * Gesture callbacks for the center page touch layer. Taps set the doubleTapped and singleTapped
 * flags, which CustomFrameEventCenterLayout reads and clears after each touch event. A confirmed
 * single tap also hides the annotation button and cancels the current selection. Every callback
 * returns false, so the detector never reports these gestures as consumed.
 */
package fr.cynenex.codex.gadgets.lecture.centerLayout;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.lecture.PageZoomController;

/**
 * <p>
 * Détecte les tapotements simples et doubles sur la page centrale.
 */
public class PageGestureListener extends GestureDetector.SimpleOnGestureListener {

    final CustomFrameEventCenterLayout layout;
    private boolean doubleTapped, singleTapped;
    private boolean locked = false;
    private PageZoomController pinchEvent;

    public PageGestureListener(CustomFrameEventCenterLayout centerLayout,
                               PageZoomController eventLectureX) {
        super();
        this.layout = centerLayout;
        this.pinchEvent = eventLectureX;
    }

    public void setDoubleTapped(boolean doubleTapped) {
        this.doubleTapped = doubleTapped;
    }

    public boolean isDoubleTapped() {
        return doubleTapped;
    }

    public boolean isSingleTapped() {
        return singleTapped;
    }

    public void setSingleTapped(boolean singleTapped) {
        this.singleTapped = singleTapped;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {

        // onDoubleTap and onDoubleTapEvent both set the flag, so the second tap's down, move and
        // up events all mark it.
        this.doubleTapped = true;

        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {

        this.doubleTapped = true;

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        // This flag keeps the layout's onTouch from passing the next event to the zoom controller,
        // until the layout resets it.
        this.singleTapped = true;
        SessionState.getInstance().streamTracker.getPanel().getAnnotationButton().setVisibility(View.INVISIBLE);

        this.layout.webView.cancelSelection();
        return false;
    }

}
