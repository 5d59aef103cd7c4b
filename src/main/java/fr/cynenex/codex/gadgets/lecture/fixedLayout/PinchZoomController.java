/*
 * Keeps two flags for portrait reading of a spread and moves the shared PageZoomController between
 * the left page at offset 0 and the right page at a computed negative x offset. The controller is
 * fetched from the fixed event layout on each call. zoomToFitPages and animateZoomReset animate
 * these moves, snapToPage jumps to the right page at once, and resetZoom jumps back to scale 1.
 * PageLoader chooses snapToPage or resetZoom from the flags after a load. zoomToFitPages,
 * snapToPage and FixedGestureListener.onDoubleTap derive the right-page offset the same way.
 */
package fr.cynenex.codex.gadgets.lecture.fixedLayout;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.lecture.ChapterPager;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.PageZoomController;
import fr.cynenex.codex.gadgets.lecture.ReaderJsBridge;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;

public class PinchZoomController {
    private LectureController lecture;
    private boolean zoomPending = false;
    private boolean zooming = false;
    private ReaderJsBridge pageZoom;

    public PinchZoomController(LectureController lecture) {
        super();
        this.lecture = lecture;
        this.pageZoom = new ReaderJsBridge(lecture, -1);
    }

    public void resetZoom() {
        // Clears only zooming and leaves zoomPending as it was.
        zooming = false;
        PageZoomController pinchEvent = SessionState.getInstance().streamTracker.getPanel().getFixedEventLayout().getPinchEvent();
        // The transform is applied directly and the controller is reset afterwards, so the next
        // gesture starts from scale 1 with no offset.
        pinchEvent.applyTransform(1f, 0f, 0f, 0, 0, false);
        pinchEvent.reset();
    }

    public void clearFlags() {
        zooming = false;
        zoomPending = false;
    }

    public void zoomToFitPages() {
        SessionState session = SessionState.getInstance();
        // Clearing zoomPending here means a later loadPage will not snap to the right page unless
        // the flag is set again.
        zoomPending = false;
        PageZoomController pinchEvent = SessionState.getInstance().streamTracker.getPanel().getFixedEventLayout().getPinchEvent();
        
        PageWebView left = lecture.getLeftWebView();
        PageWebView right = lecture.getRightWebView();

        float availableWidth = PageState.visibleRect.width() / 2;
        float availableHeight = PageState.visibleRect.height() - 50.0F / CodexUtils.getInverseDensityScale(session.hostActivity);

        // Each page scale is the smaller of the width fit and the height fit, so a page never
        // exceeds half the visible width or the available height.
        double scalePageL = Math.min(availableWidth/left.getViewport().x, availableHeight/left.getViewport().y);
        double scalePageR = Math.min(availableWidth/right.getViewport().x, availableHeight/right.getViewport().y);

        double visiblePageWidthL = scalePageL*left.getViewport().x;
        double visiblePageWidthR = scalePageR*right.getViewport().x;

        double remainingCanvas = 2*PageState.portraitWidth - (visiblePageWidthL + visiblePageWidthR);

        double remainingCanvaLeft = (remainingCanvas / 2) - 50.0F / CodexUtils.getInverseDensityScale(session.hostActivity);

        // For example, portraitWidth 1000 and remainingCanvaLeft 100 give 1000 - 200 - 12 = 788.
        double offsetRight = (2*PageState.portraitWidth/2) - 2*remainingCanvaLeft - 12;


        // Animated with the same last argument, 25, as animateZoomReset.
        pinchEvent.startTransformTask(1f, 0f, 0f, -offsetRight, 0, 25);
    }

    public boolean isZooming() {
        return zooming;
    }

    public void animateZoomReset() {
        zooming = false;
        PageZoomController pinchEvent = SessionState.getInstance().streamTracker.getPanel().getFixedEventLayout().getPinchEvent();
        pinchEvent.startTransformTask(1f, 0f, 0f, 0, 0, 25);
    }

    public boolean isZoomPending() {
        return zoomPending;
    }

    /**
     * In portrait a spread is wider than the screen and one of its pages is shown: the left one
     * (zooming) or the right one (zoomPending). The page loader applies the flag once the pages are
     * loaded and clears it.
     */
    public void setZooming(boolean zooming) {
        this.zooming = zooming;
    }

    public void setZoomPending(boolean zoomPending) {
        this.zoomPending = zoomPending;
    }

    public boolean handleSwipeZoom(int direction) {
        PageZoomController pinchEvent = SessionState.getInstance().streamTracker.getPanel().getFixedEventLayout().getPinchEvent();
        float pagePosX = lecture.getPageContainer().getX();
        float offset = lecture.getLeftWebView().getLayoutParams().width;
        // Gives the percentage of the left page still in view from the container's x. With a left
        // page 800 wide and the container at x -600, this is 25: a previous swipe (25 ≤ 35)
        // animates back to offset 0, and a next swipe starts nothing.
        float zoomAmount = ((pagePosX + offset) * 100.0f / offset);

        if (direction == ChapterPager.DIRECTION_NEXT) {
            // At exactly 35 both directions act. The method returns false when no move was
            // started.
            if (zoomAmount >= 35.0f) {
                this.zoomToFitPages();
                return true;
            }
        } else if (direction == ChapterPager.DIRECTION_PREVIOUS) {
            if (zoomAmount <= 35.0f) {
                this.animateZoomReset();
                return true;
            }
        }
        return false;
    }

    public void snapToPage() {
        SessionState session = SessionState.getInstance();
        // Clears zoomPending, so the pending jump happens only once.
        zoomPending = false;
        PageZoomController pinchEvent = SessionState.getInstance().streamTracker.getPanel().getFixedEventLayout().getPinchEvent();
        PageWebView left = lecture.getLeftWebView();
        PageWebView right = lecture.getRightWebView();

        float availableWidth = PageState.visibleRect.width() / 2;
        float availableHeight = PageState.visibleRect.height() - 50.0F / CodexUtils.getInverseDensityScale(session.hostActivity);

        double scalePageL = Math.min(availableWidth/left.getViewport().x, availableHeight/left.getViewport().y);
        double scalePageR = Math.min(availableWidth/right.getViewport().x, availableHeight/right.getViewport().y);

        double visiblePageWidthL = scalePageL*left.getViewport().x;
        double visiblePageWidthR = scalePageR*right.getViewport().x;

        double remainingCanvas = 2*PageState.portraitWidth - (visiblePageWidthL + visiblePageWidthR);
        double remainingCanvasLeft = (remainingCanvas / 2) - 50.0F / CodexUtils.getInverseDensityScale(session.hostActivity);
        double offsetRight = (2*PageState.portraitWidth/2) - 2*remainingCanvasLeft - 12;

        // Unlike zoomToFitPages, the offset is applied at once and the controller is reset around
        // that same offset, so later gestures start from the right page.
        pinchEvent.applyTransform(1f, 0, 0, -offsetRight, 0, false);
        double ra_translate_x = -offsetRight;
        pinchEvent.resetWithOffset(ra_translate_x);
    }
}
