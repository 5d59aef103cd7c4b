/*
 * Interprets gestures on the fixed-layout frame. A double tap toggles between 2x and 1x zoom, a
 * fling turns the page while the view is unzoomed, a long press asks the page to select at the
 * finger, and a confirmed single tap clears the selection. It reads the pointer count and touch
 * position that CustomFrameEventFixedLayout.onTouch stores before each event reaches the detector,
 * and it writes that layout's zoomed and double-tap fields. All zoom moves go through the shared
 * PageZoomController.
 */
package fr.cynenex.codex.gadgets.lecture.fixedLayout;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.ChapterPager;
import fr.cynenex.codex.gadgets.lecture.PageZoomController;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;

public class FixedGestureListener extends GestureDetector.SimpleOnGestureListener {

    private PageZoomController pinchEvent;
    private boolean flung = false;
    
    final CustomFrameEventFixedLayout layout;
    private boolean doubleTapped;
    private boolean singleTapped;

    public FixedGestureListener(CustomFrameEventFixedLayout layout, PageZoomController pinchEvent) {
        this.layout = layout;
        this.pinchEvent = pinchEvent;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // The double-tap flags and time are set before the mode check, so they change even when
        // the mode is neither landscape nor portrait and no zoom happens.
        doubleTapped = true;
        layout.doubleTapped.set(true);
        layout.lastDoubleTapTime.set(System.currentTimeMillis());
        SessionState session = SessionState.getInstance();

       if (session.selectedIndex == SessionState.landscapeIndex) {
            if (!layout.zoomed) {
                // In landscape the zoom centres on the tap point with no extra offset.
                pinchEvent.startTransformTask(2f, event.getX(), event.getY(), 0, 0, 10);
                layout.zoomed = true;
            } else {
                pinchEvent.startTransformTask(1f, event.getX(), event.getY(), 0, 0, 10);
                layout.zoomed = false;
            }
        } else if (session.selectedIndex == SessionState.portraitIndex) {
            double zoomOffsetX = 0;
            GadgetManager2 gadgetManager = SessionState.getInstance().streamTracker.getPanel();
            float left = gadgetManager.getFixedLayout().getX();
            float posfleft = gadgetManager.getLeftFrame().getWidth();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // In dual pane mode, a tap outside the left frame shifts the zoom towards the right page
            if (layout.lecture.isDualPane() && !(x > left && x < posfleft + left)) {
                PageWebView left1 = layout.lecture.getLeftWebView();
                PageWebView right = layout.lecture.getRightWebView();

                float availableWidth = PageState.visibleRect.width() / 2;
                float availableHeight = PageState.visibleRect.height() - 50.0F / CodexUtils.getInverseDensityScale(session.hostActivity);

                // Each page is fitted into half the visible width and into the height minus 50
                // divided by the density scale. For example, with 800 by 950 available and a 600
                // by 900 viewport, the scale is min(1.33, 1.06) = 1.06, which gives a visible page
                // width of about 633.
                double scalePageL = Math.min(availableWidth/left1.getViewport().x, availableHeight/left1.getViewport().y);
                double scalePageR = Math.min(availableWidth/right.getViewport().x, availableHeight/right.getViewport().y);

                double visiblePageWidthL = scalePageL*left1.getViewport().x;
                double visiblePageWidthR = scalePageR*right.getViewport().x;

                // Horizontal space left over beside both fitted pages, measured across twice
                // portraitWidth.
                double remainingCanvas = 2*PageState.portraitWidth - (visiblePageWidthL + visiblePageWidthR);

                // With portraitWidth 800 and two pages about 633 wide, the leftover is about 333,
                // and this gives about 117 once the same margin is removed.
                double remainingCanvaLeft = (remainingCanvas / 2) - 50.0F / CodexUtils.getInverseDensityScale(session.hostActivity);

                // 2*portraitWidth/2 is just portraitWidth. For example, portraitWidth 1000 and remainingCanvaLeft
                // 100 give 1000 - 200 - 12 = 788, so the zoom is shifted by -788.
                double offsetRight = (2*PageState.portraitWidth/2) - 2*remainingCanvaLeft - 12;
                zoomOffsetX = - offsetRight;
            }
            // Zooming in and zooming back out both pass zoomOffsetX, so a tap on the right page
            // keeps the shift in both directions.
            if (!layout.zoomed) {
                pinchEvent.startTransformTask(2f, event.getX(), event.getY(), zoomOffsetX, 0, 10);
                layout.zoomed = true;
            } else {
                pinchEvent.startTransformTask(1f, event.getX(), event.getY(), zoomOffsetX, 0, 10);
                layout.zoomed = false;
            }
        }
        // Returning true consumes the double tap in every mode.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        // Called for each event inside the double-tap gesture, so the recorded time follows the
        // last of them.
        doubleTapped = true;
        layout.doubleTapped.set(true);
        layout.lastDoubleTapTime.set(System.currentTimeMillis());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null)
            return false;
        if (pinchEvent.isZoomEnabled() || pinchEvent.isPinching() || pinchEvent.getZoomScale() != 1.0) {
            return false;
        }
        float swipe = e1.getX() - e2.getX();
        float swipepic = e2.getX() - e1.getX();

        Log.d("onFling", "Velocity: " + Math.abs(velocityX) + " | Distance: " + swipe);

        SessionState.getInstance();
        // The limits here are 90 to 900 pixels and more than 1800 pixels per second. For example,
        // a move from x 700 to x 400 at velocity -2500 turns to the next page.
        if ((swipe > 90) && (swipe < 900) && Math.abs(velocityX) > 1800) {
            layout.lecture.getPageState().handleSwipe(ChapterPager.DIRECTION_NEXT);
            SessionState.getInstance().streamTracker.getPanel().getAnnotationButton().setVisibility(View.INVISIBLE);
            flung = true;
        } else if ((swipepic > 90) && (swipepic < 900) && Math.abs(velocityX) > 1800) {
            layout.lecture.getPageState().handleSwipe(ChapterPager.DIRECTION_PREVIOUS);
            SessionState.getInstance().streamTracker.getPanel().getAnnotationButton().setVisibility(View.INVISIBLE);
            flung = true;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int mode = SessionState.getInstance().getSelectedIndex();
        
        // in mode 0, a long press is ignored while pinching, moving or zoomed in
        if (mode == 0 && (
                pinchEvent.isPinching() ||
                        pinchEvent.getZoomScale() != 1.0 ||
                        pinchEvent.isMoving())) {
            return;
        }

        // A long press with more than one finger down starts no selection.
        if (this.layout.pointerCount > 1) {
            return;
        }
                // On sauvegarde les coordonnées de l'endroit où on a cliqué, puis on notifie la page HTML afin qu'elle sélectionne le mot sur lequel on se situe

        int x = (int) this.layout.touchX;
        int y = (int) this.layout.touchY;

        GadgetManager2 gadgetManager = SessionState.getInstance().streamTracker.getPanel();

        float left = gadgetManager.getFixedLayout().getX();
        float posLeft = gadgetManager.getLeftFrame().getX();
        float posfleft = gadgetManager.getLeftFrame().getWidth();

        if (!this.layout.lecture.isDualPane()) {
            // The annotation id takes the form x_y_pane, here with pane -1, and
            // PageLoader.highlightAnnotations splits that same format on underscores.
            this.layout.annotations.setAnnotationId(x + "_" + y + "_" + -1);
            this.layout.lecture.requestSelection(x, y, -1);
        } else {
            // The press counts as on the left page when x lies strictly between the fixed layout's
            // x and that value plus the left frame's width.
            if(x > left && x < posfleft + left) {
                if(gadgetManager.getLeftFrame().isEstAnnoter() == false) {
                    Log.d("event fixed", "left");
                    x = x-5;
                    y = y-5;
                    this.layout.annotations.setAnnotationId(x + "_" + y + "_" + 0);
                    this.layout.lecture.requestSelection(x, y, 0);
                }
            } else {
                if(gadgetManager.getRightFrame().isEstAnnoter() == false) {
                    Log.d("event fixed", "right");
                    // Removing the left frame's width makes x relative to the right page. With a
                    // 600-pixel left frame, a press at (900, 400) gives the id 295_395_1.
                    x = (x - gadgetManager.getLeftFrame().getWidth()) - 5;
                    y = y -5;
                    this.layout.annotations.setAnnotationId(x + "_" + y + "_" + 1);
                    this.layout.lecture.requestSelection(x, y, 1);
                }
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        singleTapped = true;
        SessionState.getInstance().streamTracker.getPanel().getAnnotationButton().setVisibility(View.INVISIBLE);
        layout.lecture.cancelSelection();
        // Returns false after hiding the annotation button and cancelling any selection.
        return false;
    }
}
