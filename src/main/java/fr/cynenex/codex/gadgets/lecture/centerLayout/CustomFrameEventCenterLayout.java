/*
 * Touch layer over the center page. onTouch records the pointer count and the last touch point,
 * and feeds single-pointer events to a GestureDetector driven by PageGestureListener. It passes
 * events to the PageZoomController unless a single tap was flagged, and always forwards them to
 * the controller's content layout. onLongClick uses the recorded point to build an annotation id
 * and request a text selection. setup must run before any event arrives, since it creates the zoom
 * controller and detector and registers the listeners.
 */
package fr.cynenex.codex.gadgets.lecture.centerLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.PageZoomController;
import fr.cynenex.codex.gadgets.listAnnotations.AnnotationEditorGadget;

/**
 * <p>
 * Couche tactile de la page centrale : transmet les gestes au zoom et
 * demande une sélection d'annotation sur appui long.
 */
public class CustomFrameEventCenterLayout extends FrameLayout implements
        View.OnTouchListener, View.OnLongClickListener, View.OnClickListener {

    private AnnotationEditorGadget annotations;
    private boolean clicked = false;
    /**
     * These hold values from the latest onTouch call. onLongClick reads them because the
     * long-click callback carries no coordinates.
     */
    private int pointerCount;
    private float touchX, touchY;

    private Context context;
    LectureController webView;
    private GestureDetector gestureDetector;
    private PageGestureListener gestureListener;
    private PageZoomController pinchEvent;

    public CustomFrameEventCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public void setup(LectureController webView, final AnnotationEditorGadget annotations) {
        this.webView = webView;
        this.annotations = annotations;

        this.pinchEvent = new PageZoomController(webView);
        this.gestureListener = new PageGestureListener(this, this.pinchEvent);
        this.gestureDetector = new GestureDetector(context, this.gestureListener);

        this.setLongClickable(true);
        this.setOnLongClickListener(this);
        this.setOnClickListener(this);
        this.setOnTouchListener(this);
    }

    public PageZoomController getPinchEvent() {
        return pinchEvent;
    }

    public PageGestureListener getSimpleOnGestureListenerCenterLayout() {
        return gestureListener;
    }

    @Override
    public void onClick(View v) {
        clicked = true;

    }

    @Override
    public boolean onLongClick(View v) {

        // A long press is consumed without selecting while pinching, while moving, at any zoom
        // scale other than 1, or when more than one finger was down.
        if (this.pinchEvent.isPinching() || this.pinchEvent.getZoomScale() != 1 || this.pinchEvent.isMoving()) {
            return true;
        }

        if (pointerCount > 1) {
            return true;
        }
        SessionState sessionState = SessionState.getInstance();
        int xTouch = (int) this.touchX;
        int yTouch = (int) this.touchY;
        GadgetManager2 manager = SessionState.getInstance().streamTracker.getPanel();

        // The id has the form x_y_pane: pane -1 for single-pane view, 0 for the left page and 1
        // for the right page. In dual pane with a selected index other than landscapeIndex, the
        // raw point goes to pane 0.
        if (!this.webView.isDualPane()) {
            this.annotations.setAnnotationId(xTouch + "_" + yTouch + "_-1");
            this.webView.requestSelection(xTouch, yTouch, -1);
        } else if (sessionState.getSelectedIndex() != SessionState.landscapeIndex) {
            this.annotations.setAnnotationId(xTouch + "_" + yTouch + "_0");
            this.webView.requestSelection(xTouch, yTouch, 0);
        } else if (xTouch >= manager.getLeftFrame().getWidth()) {
            xTouch = xTouch - manager.getLeftFrame().getWidth() - 5;
            yTouch = yTouch - 5;
            this.annotations.setAnnotationId(xTouch + "_" + yTouch + "_1");
            this.webView.requestSelection(xTouch, yTouch, 1);
        } else {
            xTouch = xTouch - 5;
            yTouch = yTouch - 5;
            this.annotations.setAnnotationId(xTouch + "_" + yTouch + "_0");
            this.webView.requestSelection(xTouch, yTouch, 0);
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        pointerCount = event.getPointerCount();
        touchX = event.getX();
        touchY = event.getY();

        if (pointerCount == 1) {
            this.gestureDetector.onTouchEvent(event);
        }
        // While the listener flags a confirmed single tap, the event is kept from the zoom
        // controller. The flag is reset right after, so it affects only the event that sees it.
        if (!this.gestureListener.isSingleTapped()) {
            this.pinchEvent.handleTouch(v, event);
        }
        this.gestureListener.setSingleTapped(false);
        clicked = false;
        // Both branches forward to the content layout, so the result is always that dispatch's
        // result. The double-tap flag is only cleared here.
        if (!this.gestureListener.isDoubleTapped()) {
            return this.webView.getContentLayout().dispatchTouchEvent(event);

        } else {
            this.gestureListener.setDoubleTapped(false);
            return this.webView.getContentLayout().dispatchTouchEvent(event);
        }
    }

    public void setPinchEvent(PageZoomController pinchEvent) {
        this.pinchEvent = pinchEvent;
    }

    public void setSimpleOnGestureListenerCenterLayout(PageGestureListener simpleOnGestureListenerCenterLayout) {
        this.gestureListener = simpleOnGestureListenerCenterLayout;
    }

}
