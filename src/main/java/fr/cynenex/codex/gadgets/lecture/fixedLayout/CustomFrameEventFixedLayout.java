/*
 * Routes each touch on the fixed-layout page frame. One-finger touches near the left or right edge
 * go to the edge zones. Other touches go to the gesture detector and pinch controller, then on to
 * the content layout with coordinates adjusted for portrait and dual-pane display. init must run
 * before any touch, because it creates the detector, listener and pinch controller that onTouch
 * uses. The last pointer count and touch position stay in fields for FixedGestureListener, which
 * also writes the double-tap and zoomed state held here.
 */
package fr.cynenex.codex.gadgets.lecture.fixedLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.PageZoomController;
import fr.cynenex.codex.gadgets.listAnnotations.AnnotationEditorGadget;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class CustomFrameEventFixedLayout extends FrameLayout implements View.OnTouchListener, View.OnClickListener {
    private Context context;
    
    
    /**
     * Written by FixedGestureListener on each double tap, which also stores the time of that tap
     * in lastDoubleTapTime.
     */
    AtomicBoolean doubleTapped = new AtomicBoolean(false);
    AtomicLong lastDoubleTapTime = new AtomicLong(0);
    
    LectureController lecture;
    
    private FixedGestureListener gestureListener;
    private PageZoomController pinchEvent;
    AnnotationEditorGadget annotations;
    private GestureDetector gestureDetector;
    private LinearLayout contentLayout;
    /**
     * Written at the start of every onTouch, before the detector runs, so onLongPress reads the
     * values of the event that triggered it.
     */
    int pointerCount;
    float touchX;
    float touchY;
    /**
     * Toggled by FixedGestureListener.onDoubleTap to choose between zooming in and zooming back
     * out.
     */
    boolean zoomed = false;

    
    public CustomFrameEventFixedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public PageZoomController getPinchEvent() {
        return pinchEvent;
    }
    
    public FixedGestureListener getSimpleOnGestureListenerFixedLayout() {
        return gestureListener;
    }
    
    /**
     * Registering this empty listener in init makes the view clickable.
     */
    @Override
    public void onClick(View arg0) {
    }
    
    public void init(LectureController lecture, LinearLayout layout, AnnotationEditorGadget annotations) {
        this.lecture = lecture;
        this.annotations = annotations;
        this.contentLayout = layout;
        this.pinchEvent = new PageZoomController(lecture);
        this.gestureListener = new FixedGestureListener(this, pinchEvent);
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.setLongClickable(true);
        this.setOnClickListener(this);
        this.setOnTouchListener(this);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        super.onTouchEvent(ev);
        
        SessionState session = SessionState.getInstance();
        pointerCount = ev.getPointerCount();
        touchX = ev.getX();
        touchY = ev.getY();
        
        // landscapeWidth serves as the page width, except in mode 1 where portraitWidth is used.
        float pageWidth = PageState.landscapeWidth;
        if (session.selectedIndex == SessionState.portraitIndex) pageWidth = PageState.portraitWidth;
        
        if (pointerCount == 1) {
            // The edge strips are 150 pixels wide. With a page width of 1280, one finger at x 100
            // goes to the left zone and one at x 1200 goes to the right zone, and neither event
            // reaches the detector or the pinch controller.
            if (ev.getX() < 150) {
                return lecture.getLeftZone().dispatchTouchEvent(ev);
            } else if (ev.getX() > pageWidth - 150) {
                return lecture.getRightZone().dispatchTouchEvent(ev);
            }
        }
        this.gestureDetector.onTouchEvent(ev);
        pinchEvent.handleTouch(v,ev);

        if(session.selectedIndex == SessionState.portraitIndex) {
            // Adds the container's absolute horizontal offset so that x is measured on the content
            // rather than on the screen.
            ev.setLocation(Math.abs(this.lecture.getPageContainer().getX()) + ev.getX(), ev.getY());
        }
        
        
        if (session.selectedIndex != SessionState.landscapeIndex) {
            int x = (int) touchX;
            int y = (int) touchY;
            GadgetManager2 gadgetManager = SessionState.getInstance().streamTracker.getPanel();
            float left = gadgetManager.getFixedLayout().getX();
            float posfleft = gadgetManager.getLeftFrame().getWidth();
            // In dual pane the location is set again from the recorded raw touch, which replaces
            // the shift above. Inside the left frame x is kept; elsewhere the left frame's width
            // is added, so with a 600-pixel frame a touch at x 700 becomes 1300.
            if (lecture.isDualPane()) {
                if(x > left && x < posfleft + left){
                    ev.setLocation(x, y);
                } else {
                    ev.setLocation(x + posfleft, y);
                }
            }
            return contentLayout.dispatchTouchEvent(ev);
        }else {
            // In landscape, only touches strictly inside both edge strips reach the content.
            // Multi-finger touches at the edges return false here after feeding the detector.
            if (ev.getX() > 150 && ev.getX() < pageWidth - 150) {
                return contentLayout.dispatchTouchEvent(ev);
            }
        }
        return false;
    }
    
    public void setPinchEvent(PageZoomController pinchEvent) {
        this.pinchEvent = pinchEvent;
    }


    public void setSimpleOnGestureListenerFixedLayout(FixedGestureListener gestureDynamiqueEventLayout) {
        this.gestureListener = gestureDynamiqueEventLayout;
    }
    
}
