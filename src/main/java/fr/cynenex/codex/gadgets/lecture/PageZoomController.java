package fr.cynenex.codex.gadgets.lecture;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.Vector2D;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.FixedLayoutPositioner;

/**
 * Handles zooming and dragging (panning) for the reader.
 */
public class PageZoomController {
    /**
     * Touch positions of the current one-finger drag. Both are set on ACTION_DOWN and cleared on
     * ACTION_UP or when settle snaps back, and panning only runs while both are non-null.
     */
    private Vector2D previousPoint = null;
    private Vector2D currentPoint = null;
    private Vector2D deltaPoint = new Vector2D();

    private Vector2D pointer0Point = null;
    private Vector2D pointer1Point = null;
    private Vector2D pointer0Rect = null;
    private Vector2D pointer1Rect = null;
    private TouchPointTracker pointerTracker = new TouchPointTracker(2);

    /**
     * Every transform here maps PageState.visibleRect by translating first and then scaling about
     * pivot, so a point p lands at (p + translate - pivot) * scale + pivot.
     */
    public Vector2D pivot = new Vector2D(0, 0);
    public Vector2D focus = new Vector2D(0, 0);
    /**
     * zoomScale is what the pinch builds up. appliedScale is copied from it once a pinch step has
     * been laid out, and it is what the bounds checks and panning use.
     */
    public float zoomScale = 1f;
    public float appliedScale = 1f;
    public double translateX;
    public double translateY;
    public Vector2D snapPoint;

    private Vector2D firstTouchPoint;
    private Vector2D secondTouchPoint;
    /**
     * Finger separation at the last accepted pinch step. Null means the next two-finger move
     * starts a new pinch with a ratio of 1.
     */
    private Vector2D lastSpanPoint;

    private boolean moving = false;
    /**
     * Stays true from the first two-finger move until ACTION_UP, even after one finger lifts.
     */
    private boolean pinching;
    private boolean swiping = false;
    private Vector2D downPoint;
    private Vector2D movePoint;
    private boolean zoomLocked;
    private boolean zoomEnabled;

    LectureController host;

    /**
     * Reader is the hosting reader controller
     * @param reader hosting reader controller
     */
    public PageZoomController(LectureController reader) {
        this.host = reader;
        zoomLocked = false;
    }

    /**
     * Check whether a horizontal translate may be applied without breaking bounds on the fixed pages
     * @param diff horizontal movement
     * @return true if the move is allowed
     */
    public boolean canPanHorizontalZoomed(double diff) {
        // Besides answering, this may reset the transform through setTransform to scale 1 when the
        // pages sit outside the allowed range.
        SessionState session = SessionState.getInstance();
        double bitmapX = host.getPageContainer().getX() + host.getLeftWebView().getX() + diff;
        double bitmapWidth = host.getLeftWebView().getLayoutParams().width +
                host.getRightWebView().getLayoutParams().width;
        double bitmapRight = bitmapWidth + bitmapX;
        double viewWidth = PageState.landscapeWidth;
        double overflow = 0;

        if (session.selectedIndex == SessionState.portraitIndex) {
            viewWidth = PageState.portraitWidth * 2;
            bitmapX = host.getPageContainer().getX() + diff;
            bitmapWidth = host.getLeftWebView().getLayoutParams().width +
                    host.getRightWebView().getLayoutParams().width;
            // Example: viewWidth 1200, bitmapWidth 1000 and getInverseDensityScale 0.5 give
            // overflow = 100 - 100 = 0.
            overflow = (viewWidth - bitmapWidth) / 2 - 50.0F / CodexUtils.getInverseDensityScale(host.getActivity());
        }

        if(diff > 0){

            if(bitmapWidth <= viewWidth){   // bitmap < view
                // Pages already right of the origin are moved back to translateX 0, and the method
                // then returns false.
                if(bitmapX > 0) {
                    // Correct for misplaced bitmap
                    setTransform(1f, pivot, 0, translateY);
                }
                if(bitmapX <= 0){
                    return true;        // allow movement
                }
            }
            if(bitmapWidth > viewWidth){    // bitmap > view
                if(bitmapX < 0) {
                    return true;        // allow movement
                }
            }

        } else {  // moving left

            if(bitmapWidth <= viewWidth){   // bitmap < view
                if(session.selectedIndex == SessionState.landscapeIndex){
                    if(bitmapX > 0) {
                        return true;        // allow movement
                    }
                } else if(session.selectedIndex == SessionState.portraitIndex){
                    // A left move is allowed while the left edge stays less than half the page
                    // width minus overflow from the origin. Beyond that, translateX is snapped to
                    // -(viewWidth / 2 - 2 * overflow - 12) and the move is refused.
                    if(Math.abs(bitmapX) < bitmapWidth / 2 - overflow) {
                        return true;        // allow movement
                    }
                    // Correct for misplaced bitmap
                    setTransform(1f, pivot, -(viewWidth / 2 - 2 * overflow - 12), translateY);
                }
            }

            if(bitmapWidth > viewWidth){   // bitmap > view
                if(session.selectedIndex == SessionState.landscapeIndex){
                    if (bitmapRight > viewWidth) {
                        return true;        // allow movement
                    }
                } else if(session.selectedIndex == SessionState.portraitIndex){
                    // When selectedIndex is 1, the right edge only has to stay beyond half of
                    // viewWidth.
                    if (bitmapRight > viewWidth / 2) {
                        return true;        // allow movement
                    }
                }
            }
        }

        return false;
    }

    /**
     * Check whether a horizontal translate may be applied without breaking bounds on the center page
     * @param diff horizontal movement
     * @return true if the move is allowed
     */
    public boolean canPanHorizontalFit(double diff) {
        SessionState session = SessionState.getInstance();
        double viewWidth = PageState.landscapeWidth;
        double bitmapX = (host.getCenterPage().getX() + host.getCenterWebView().getX()) + diff;
        double bitmapWidth = host.getCenterWebView().getLayoutParams().width;

        if(session.selectedIndex == SessionState.portraitIndex) {
            viewWidth = PageState.portraitWidth;
        }

        // A page no wider than the view must stay entirely inside it, and a wider page must keep
        // covering it. A width equal to the view counts as narrower here.
        if(diff > 0){

            if(bitmapWidth <= viewWidth){   // bitmap < view
                if(bitmapX + bitmapWidth < viewWidth){
                    return true;        // allow movement
                }
            }
            if(bitmapWidth > viewWidth){    // bitmap > view
                if(bitmapX < 0) {
                    return true;        // allow movement
                }
            }

        } else {  // moving left

            if(bitmapWidth <= viewWidth){   // bitmap < view
                if(bitmapX > 0) {
                    return true;        // allow movement
                }
            }

            if(bitmapWidth > viewWidth){   // bitmap > view
                if (bitmapX + bitmapWidth > viewWidth) {
                    return true;        // allow movement
                }
            }
        }

        return false;
    }

    /**
     * Check whether a vertical translate may be applied without breaking bounds on the fixed pages
     * @param diff vertical movement
     * @return true if the move is allowed
     */
    public boolean canPanVerticalZoomed(double diff) {
        SessionState session = SessionState.getInstance();
        // The view height is reduced by PageState.barHeight and by 50 / getInverseDensityScale.
        // For example, portraitWidth 800, barHeight 40 and inverse density scale 0.5 give 800 - 40 - 100
        // = 660.
        double viewHeight = PageState.portraitWidth - PageState.barHeight - 50.0F / CodexUtils.getInverseDensityScale(host.getActivity());
        double bitmapY = host.getPageContainer().getY() + diff;
        // Both pages move together, so the taller one sets the height to fit.
        double bitmapHeight = Math.max(host.getLeftWebView().getLayoutParams().height,
                host.getRightWebView().getLayoutParams().height);

        if(session.selectedIndex == SessionState.portraitIndex) {
            viewHeight = PageState.landscapeWidth - PageState.barHeight - 50.0F / CodexUtils.getInverseDensityScale(host.getActivity());
            // When selectedIndex is 1, the top is the higher of the two pages inside the fixed
            // page.
            bitmapY = Math.min(host.getRightWebView().getY(), host.getLeftWebView().getY()) +
                    diff + host.getPageContainer().getY();
        }

        if(diff > 0){

            // The comparisons are strict, so a page exactly as tall as the view matches neither
            // branch and cannot pan vertically.
            if(bitmapHeight < viewHeight){   // bitmap < view
                if(bitmapY + bitmapHeight < viewHeight){
                    return true;        // allow movement
                }
            }
            if(bitmapHeight > viewHeight){    // bitmap > view
                if(bitmapY < 0) {
                    return true;        // allow movement
                }
            }

        } else {  // moving up

            if(bitmapHeight < viewHeight){   // bitmap < view
                if(bitmapY > 0) {
                    return true;        // allow movement
                }
            }

            if(bitmapHeight > viewHeight){   // bitmap > view
                if (bitmapY + bitmapHeight > viewHeight) {
                    return true;        // allow movement
                }
            }
        }

        return false;
    }

    /**
     * Check whether a vertical translate may be applied without breaking bounds on the center page
     * @param diff vertical movement
     * @return true if the move is allowed
     */
    public boolean canPanVerticalFit(double diff) {
        SessionState session = SessionState.getInstance();
        double viewHeight = PageState.portraitWidth - PageState.barHeight - 50.0F / CodexUtils.getInverseDensityScale(host.getActivity());
        double bitmapY = (host.getCenterPage().getY() + host.getCenterWebView().getY()) + diff;
        double bitmapHeight = host.getCenterWebView().getLayoutParams().height;

        if(session.selectedIndex == SessionState.portraitIndex) {
            viewHeight = PageState.landscapeWidth - PageState.barHeight - 50.0F / CodexUtils.getInverseDensityScale(host.getActivity());
        }

        if(diff > 0){

            // As in canPanVerticalZoomed, a height equal to the view allows no vertical pan.
            if(bitmapHeight < viewHeight){   // bitmap < view
                if(bitmapY + bitmapHeight < viewHeight){
                    return true;        // allow movement
                }
            }
            if(bitmapHeight > viewHeight){    // bitmap > view
                if(bitmapY < 0) {
                    return true;        // allow movement
                }
            }

        } else {  // moving up

            if(bitmapHeight < viewHeight){   // bitmap < view
                if(bitmapY > 0) {
                    return true;        // allow movement
                }
            }

            if(bitmapHeight > viewHeight){   // bitmap > view
                if (bitmapY + bitmapHeight > viewHeight) {
                    return true;        // allow movement
                }
            }
        }

        return false;
    }

    /**
     * Checks whether a horizontal pan is allowed for the current layout
     * @param diff movement amount on horizontal axis
     * @return true if the horizontal movement is allowed
     */
    public boolean canPanHorizontal(double diff){
        if(host.isDualPane()){
            return canPanHorizontalZoomed(diff);
        } else {
            // Before the center page is ready, no bounds apply and the pan is accepted.
            // applyTransform then lays nothing out, so only the translation accumulates.
            if(!host.isCenterReady()) return true;
            return canPanHorizontalFit(diff);
        }
    }

    /**
     * Checks whether a vertical pan is allowed for the current layout
     * @param diff movement amount on vertical axis
     * @return true if the vertical movement is allowed
     */
    public boolean canPanVertical(double diff){
        if(host.isDualPane()){
            return canPanVerticalZoomed(diff);
        } else {
            // Same rule as for horizontal panning before the center page is ready.
            if(!host.isCenterReady()) return true;
            return canPanVerticalFit(diff);
        }
    }

    /**
     * Checks whether the zoom resulting from the new finger separation stays within bounds
     * @param newSpan New finger separator
     * @param oldSpan Old finger separator
     * @return true if zoom could be applied
     */
    public boolean canApplyZoom(double newSpan, double oldSpan) {

        SessionState session = SessionState.getInstance();
        // Ratio of the new to the old finger separation, e.g. 300 / 200 = 1.5. With appliedScale
        // 1.5, the candidate scale is 2.25.
        double augmentScale = (newSpan / oldSpan);
        double newAppliedScale = appliedScale * augmentScale;

        RectF newRect = new RectF(PageState.visibleRect.left, PageState.visibleRect.top, PageState.visibleRect.right,
                PageState.visibleRect.bottom);
        Matrix matrix = new Matrix();
        matrix.postTranslate((float) translateX, (float) translateY);
        matrix.postScale((float) newAppliedScale, (float) newAppliedScale, pivot.x, pivot.y);
        matrix.mapRect(newRect);
        // Translation does not change the size, so both percentages below equal the candidate
        // scale times 100: 2.25 gives 225%.
        double bitmapWidth = newRect.width();
        double bitmapHeight = newRect.height();

        // Lower limit: with selectedIndex 1 a scale under 0.7 is refused, and with 0 a scale of
        // 0.7 or less is refused.
        if(session.selectedIndex == SessionState.portraitIndex){
            double pageHeight = bitmapHeight * 100 / PageState.visibleRect.height();
            if (pageHeight < 70) {
                return false;
            }

        } else if(session.selectedIndex == SessionState.landscapeIndex){
            double percentageWidth = bitmapWidth * 100 / PageState.visibleRect.width();
            double percentageHeight = bitmapHeight * 100 / PageState.visibleRect.height();
            if (percentageWidth <= 70 && percentageHeight <= 70) {
                return false;
            }
        }

        double percentageWidth = bitmapWidth * 100 / PageState.visibleRect.width();
        double percentageHeight = bitmapHeight * 100 / PageState.visibleRect.height();

        // Upper limit: anything above 250% (scale 2.5) is refused.
        if(session.selectedIndex == SessionState.portraitIndex){
            if (percentageHeight > 250) return false;
        }else if(session.selectedIndex == SessionState.landscapeIndex){
            if (percentageWidth > 250 && percentageHeight > 250) {
                return false;
            }
        }

        return true;
    }

    /**
     * Snap back to the unzoomed state when the page is smaller than the visible area
     */
    public void settle(){

        // Runs on every ACTION_UP. State is reset and the page laid out again only when the page
        // has shrunk below the visible area; otherwise nothing changes.
        SessionState session = SessionState.getInstance();
        RectF newRect = new RectF(PageState.visibleRect.left, PageState.visibleRect.top, PageState.visibleRect.right,
                PageState.visibleRect.bottom);
        Matrix matrix = new Matrix();
        matrix.postTranslate((float) translateX, (float) translateY);
        matrix.postScale(appliedScale, appliedScale, pivot.x, pivot.y);
        matrix.mapRect(newRect);
        double bitmapWidth = newRect.width();
        double bitmapHeight = newRect.height();

        // Only translateY and the scale are reset here. translateX and pivot are kept, so the page
        // stays at its horizontal offset.
        if(session.selectedIndex == SessionState.portraitIndex){
            double pageHeight = bitmapHeight * 100 / PageState.visibleRect.height();
            if(pageHeight < 100){
                translateY = 0;
                zoomScale = appliedScale = 1;
                lastSpanPoint = previousPoint = currentPoint = null;

                // Rebuilt from the reset values. At scale 1 the pivot has no effect, so this is
                // visibleRect shifted by translateX.
                RectF settleRect = new RectF(PageState.visibleRect.left, PageState.visibleRect.top, PageState.visibleRect.right,
                        PageState.visibleRect.bottom);

                Matrix settleMatrix = new Matrix();
                settleMatrix.postTranslate((float) translateX, (float) translateY);
                settleMatrix.postScale(appliedScale, appliedScale, pivot.x, pivot.y);
                settleMatrix.mapRect(settleRect);

                if (!host.isDualPane()) {
                    if(host.isCenterReady()){
                        host.getCenterWebView().layoutPage(settleRect, true);
                    }
                } else {
                    if (zoomLocked && host.isAnnotationsShown()) {
                        FixedLayoutPositioner.postPositioning(settleRect, false, false);
                    } else {
                        FixedLayoutPositioner.postPositioning(settleRect, true, false);
                    }
                }
            }

        } else if(session.selectedIndex == SessionState.landscapeIndex){
            double percentageWidth = bitmapWidth * 100 / PageState.visibleRect.width();
            double percentageHeight = bitmapHeight * 100 / PageState.visibleRect.height();
            // With selectedIndex 0, everything is reset and visibleRect is laid out unchanged.
            if (percentageWidth < 100 && percentageHeight < 100) {
                translateX = 0;
                translateY = 0;

                lastSpanPoint = previousPoint = currentPoint = null;
                zoomScale = 1;
                pivot.set(0, 0);
                appliedScale = 1;

                if (!host.isDualPane()) {
                    if(host.isCenterReady()){
                        host.getCenterWebView().layoutPage(PageState.visibleRect, true);
                    }
                } else {
                    if (zoomLocked && host.isAnnotationsShown()) {
                        FixedLayoutPositioner.postPositioning(PageState.visibleRect, false, false);
                    } else {
                        FixedLayoutPositioner.postPositioning(PageState.visibleRect, true, false);
                    }
                }
            }
        }
    }

    /**
     * Apply ZOOM to the webview canvasses based on the zoom mode. This can be zoom on dynamic layout, fixed layout or dual fixedlayout
     * @param scaleFactor The amount of zoom
     * @param focusX X origin of the scaling
     * @param focusY Y origin of the scaling
     * @param dx Horizontal translation (applied before scaling)
     * @param dy Vertical translation (applied before scaling)
     * @param fast Passed on to the fixed layout positioning
     */
    public void applyTransform(float scaleFactor, float focusX, float focusY, double dx, double dy, boolean fast) {

        // The rect is derived from visibleRect each time, so dx, dy and scaleFactor are absolute
        // values, not increments.
        RectF newRect = new RectF(PageState.visibleRect.left, PageState.visibleRect.top, PageState.visibleRect.right,
                PageState.visibleRect.bottom);
        Matrix matrix = new Matrix();
        matrix.postTranslate((float) dx,(float) dy);
        matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        matrix.mapRect(newRect);

        if (!host.isDualPane()) {
            // In single-page layout nothing happens until the center page is ready.
            if(host.isCenterReady()){
                host.getCenterWebView().layoutPage(newRect, true);
            }
        } else {
            if (zoomLocked && host.isAnnotationsShown()) {
                FixedLayoutPositioner.postPositioning(newRect, false, fast);
            } else {
                FixedLayoutPositioner.postPositioning(newRect, true, fast);
            }
        }

    }

    /**
     * Handle the move event and apply pan and zoom
     * @param event Touch event
     */
    public void handleMove(MotionEvent event){

        switch (event.getPointerCount()) {

            case 1://Panning

                // Since pinching is only cleared on ACTION_UP, lifting one finger of a pinch does
                // not start a pan.
                if(pinching) return;

                // Panning is considered only when the page overflows the visible area or
                // selectedIndex differs from SessionState.landscapeIndex (landscape).
                if((isOverflowing() || SessionState.getInstance().selectedIndex != SessionState.landscapeIndex)) {

                    // Both points come from ACTION_DOWN; without it, no pan happens.
                    if(previousPoint != null && currentPoint != null) {
                        moving = true;

                        currentPoint = new Vector2D(event.getX(), event.getY());

                        float dx = currentPoint.getX() - previousPoint.getX();
                        float dy = currentPoint.getY() - previousPoint.getY();

                        deltaPoint.set(dx, dy);
                        // previousPoint advances on every event, including steps dropped below, so
                        // each test sees only the step since the last event.
                        previousPoint.set(currentPoint.getX(), currentPoint.getY());

                        boolean canPanHorizontal = canPanHorizontal(dx);
                        boolean canPanVertical = canPanVertical(dy);
                        if(canPanHorizontal || canPanVertical){
                            // Ignore movements smaller than 5 pixels on an axis
                            if(canPanHorizontal && (Math.abs(dx) < 5)) canPanHorizontal = false;
                            if(canPanVertical && Math.abs(dy) < 5) canPanVertical = false;

                            if(canPanHorizontal && canPanVertical){
                                // The translation is applied before scaling, so at appliedScale 2
                                // a 10 px finger step moves the page 20 px.
                                translateX += dx;
                                translateY += dy;
                            } else if(canPanHorizontal){
                                translateX += dx;
                            } else if(canPanVertical){
                                translateY += dy;
                            }
                            if(canPanHorizontal || canPanVertical){
                                applyTransform(appliedScale, pivot.x, pivot.y, translateX, translateY, true);
                            }
                        }
                    }
                }
                break;

            case 2:
                // Set before the zoom limit check, so even a refused pinch blocks panning until
                // ACTION_UP.
                pinching = true;

                // handleTouch fed this event to the tracker before calling here, so these are the
                // current finger positions.
                pointer0Point = pointerTracker.getCurrentPoint(0);
                pointer0Rect = pointerTracker.getPreviousPoint(0);

                pointer1Point = pointerTracker.getCurrentPoint(1);
                pointer1Rect = pointerTracker.getPreviousPoint(1);

                firstTouchPoint = new Vector2D(event.getX(0), event.getY(0));
                secondTouchPoint = new Vector2D(event.getX(1), event.getY(1));

                Vector2D span = Vector2D.subtract(secondTouchPoint, firstTouchPoint);
                float newSpan = span.length();
                // On the first two-finger move, old and new span are equal, so the ratio is 1.
                if(lastSpanPoint == null){
                    lastSpanPoint = span;
                }
                float oldSpan = lastSpanPoint.length();

                // A refused step leaves lastSpanPoint unchanged, so the next ratio is measured
                // from the last accepted separation.
                if(!canApplyZoom(newSpan, oldSpan)){
                    return;
                }

                focus = new Vector2D(((pointer0Point.getX() + pointer1Point.getX()) / 2),
                        ((pointer0Point.getY() + pointer1Point.getY()) / 2));
                // Example: zoomScale 1.2 and spans 240 over 200 give 1.44.
                zoomScale = newSpan / oldSpan * zoomScale;
                applyTransform(zoomScale, focus.x, focus.y,
                        translateX, translateY, true);
                // appliedScale and pivot follow only after layout, so the next step scales about
                // this step's focus.
                appliedScale = zoomScale;
                pivot.set(focus.x, focus.y);
                lastSpanPoint.set(span.x, span.y);
                break;
        }
    }

    /**
     * Handle touch down, up or move event for host webview (center, left or right)
     * @param view View that received the event
     * @param event Touch event
     * @return always false
     */
    public boolean handleTouch(View view, MotionEvent event) {

        // Cleared on every event; they are only filled while a two-finger move is handled.
        pointer0Point = null;
        pointer1Point = null;
        pointer0Rect = null;
        pointer1Rect = null;

        SessionState session = SessionState.getInstance();

        // Fed before the switch, so handleMove reads this event's positions.
        pointerTracker.update(event);

        // getAction() keeps the pointer index for secondary-pointer down and up events, so those
        // match no case and only update the tracker.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downPoint = new Vector2D(event.getX(), event.getY());
                movePoint = new Vector2D(event.getX(), event.getY());

                previousPoint = new Vector2D(event.getX(), event.getY());
                currentPoint = new Vector2D(event.getX(), event.getY());

                break;

            case MotionEvent.ACTION_UP:
                pointerTracker.reset();

                // settle may reset scale and translation before the rect below is built from them.
                settle();

                if(pinching || moving || swiping) {

                    RectF newRect = new RectF(PageState.visibleRect.left, PageState.visibleRect.top,
                            PageState.visibleRect.right, PageState.visibleRect.bottom);

                    Matrix matrix = new Matrix();
                    matrix.postTranslate((float) translateX, (float) translateY);
                    // Uses zoomScale and focus rather than appliedScale and pivot. They match
                    // after every applied pinch step and after setTransform.
                    matrix.postScale(zoomScale, zoomScale, focus.x, focus.y);
                    matrix.mapRect(newRect);

                    if (host.isDualPane()) {
                        if (zoomLocked && swiping) {
                            host.attachFixedWebView(newRect);
                            host.getLeftWebView().refreshDrawableState();
                            host.getRightWebView().refreshDrawableState();
                        }
                    }

                    if (host.isCenterReady() && zoomLocked && swiping) {
                        host.attachCenterWebView(newRect);
                    }
                }

                RedrawScrollTask redrawTask = new RedrawScrollTask(this);
                // The same task is posted at 10, 20, 30 and 40 ms, so it runs four times.
                session.hostActivity.handler.postDelayed(redrawTask, 10);
                session.hostActivity.handler.postDelayed(redrawTask, 20);
                session.hostActivity.handler.postDelayed(redrawTask, 30);
                session.hostActivity.handler.postDelayed(redrawTask, 40);

                // All gesture state is cleared so the next ACTION_DOWN starts fresh, and
                // annotations are hidden after every gesture.
                swiping = false;
                host.setAnnotationsShown(false);

                previousPoint = null;
                currentPoint = null;
                snapPoint = null;
                lastSpanPoint = null;
                moving = false;
                pinching = false;
                downPoint = null;
                movePoint = null;

                break;

            case MotionEvent.ACTION_MOVE:

                // movePoint is only set between ACTION_DOWN and ACTION_UP, so a move without a
                // preceding down skips swipe detection.
                if (movePoint != null) {
                    movePoint.set(event.getX(), event.getY());
                    double distance = Math.abs(Vector2D.distance(movePoint, downPoint));

                    // Detaches the fixed pages once per gesture, after the finger travels more
                    // than 150 px from the down point while zoomLocked. swiping then stays true
                    // until ACTION_UP.
                    if (!swiping && distance > 150 && zoomLocked && (pinching || moving)) {

                        RectF oldRect = new RectF(PageState.visibleRect.left, PageState.visibleRect.top,
                                PageState.visibleRect.right, PageState.visibleRect.bottom);

                        Matrix oldMatrix = new Matrix();
                        oldMatrix.postTranslate((float) translateX, (float) translateY);
                        oldMatrix.postScale(appliedScale, appliedScale, pivot.x, pivot.y);
                        oldMatrix.mapRect(oldRect);

                        host.detachFixedWebView(oldRect);
                        swiping = true;
                    }
                }

                handleMove(event);
                break;
        }

        return false;
    }

    /**
     * Sets scale, pivot and translation and lays out the center page with them
     * @param newZoom The amount of zoom
     */
    public void setTransform(float newZoom, Vector2D pivot, double translateX, double translateY) {
        // The passed pivot is stored, not copied. pivot and focus become that same object, so a
        // later pivot.set in reset or resetWithOffset changes the caller's vector too. Only the
        // center page is laid out here.
        zoomScale = newZoom;
        appliedScale = newZoom;
        focus = pivot;
        this.pivot = pivot;
        this.translateX = translateX;
        this.translateY = translateY;

        RectF newRect = new RectF(PageState.visibleRect.left, PageState.visibleRect.top, PageState.visibleRect.right,
                PageState.visibleRect.bottom);

        Matrix matrix = new Matrix();
        matrix.postTranslate((float) translateX, (float) translateY);
        matrix.postScale(zoomScale, zoomScale, pivot.x, pivot.y);
        matrix.mapRect(newRect);

        if(host.isCenterReady()){
            host.getCenterWebView().layoutPage(newRect, true);
        }
    }

    /**
     * Returns true if the view is pinching
     * @return true if the view is pinching
     */
    public boolean isPinching() {
        return pinching;
    }

    /**
     * Returns the current zoom scale
     * @return Zoom scale as double
     */
    public double getZoomScale() {
        return zoomScale;
    }

    /**
     * Runs a transform task on a background thread
     */
    public void startTransformTask(float scaleFactor, float focusX, float focusY, double dx, double dy, int mode) {
        // Each call starts its own thread, so successive tasks may run concurrently and finish in
        // any order.
        ScrollAnimator task = new ScrollAnimator(this, scaleFactor, focusX, focusY, dx, dy, mode);
        new Thread(task).start();
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * Return true if the view is moving
     * @return return true if the view is moving
     */
    public boolean isMoving() {
        return moving;
    }

    /**
     * Returns true if the transformed page is larger than the visible area on either axis
     * @return true if the page overflows the visible area
     */
    public boolean isOverflowing() {
        // Both axes scale by appliedScale, so in effect this is true when appliedScale exceeds 1;
        // for example, 1.01 gives 101%.
        RectF newRect = new RectF(PageState.visibleRect.left, PageState.visibleRect.top, PageState.visibleRect.right,
                PageState.visibleRect.bottom);
        Matrix matrix = new Matrix();
        matrix.postTranslate((float)translateX, (float)translateY);
        matrix.postScale(appliedScale, appliedScale, pivot.x, pivot.y);
        matrix.mapRect(newRect);
        double bitmapWidth = newRect.width();
        double bitmapHeight = newRect.height();
        double percentageWidth = (bitmapWidth * 100) / PageState.visibleRect.width();
        double percentageHeight = (bitmapHeight * 100) / PageState.visibleRect.height();

        return  !(percentageWidth <= 100 && percentageHeight <= 100);
    }

    /**
     * Reset view to no zooming and no offsets, this method does not redraw the view after updating the variables
     */
    public void reset() {
        // pivot is reset in place, so a vector shared through setTransform is reset as well.
        zoomScale = appliedScale = 1;
        pivot.set(0,0);
        translateX = translateY = 0;
    }

    /**
     * Reset view to no zooming and no offsets, pass the intended horizontal offset
     * this method does not redraw the view after updating the variables
     * @param offset horizontal offset to apply
     */
    public void resetWithOffset(double offset) {
        zoomScale = appliedScale = 1;
        pivot.set(0,0);
        // The offset is the pre-scale translation; at scale 1 it equals the on-screen shift.
        translateX = offset;
        translateY = 0;
    }

    /**
     * Returns true once the drag has detached the fixed pages
     */
    public boolean isSwiping() {
        return swiping;
    }
}
