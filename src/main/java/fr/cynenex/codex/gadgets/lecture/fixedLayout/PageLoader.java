/*
 * Finishes the loading of fixed-layout pages. Once no loads are pending, it settles the zoom
 * state, positions the pages in landscape, sets the chapter title, publishes state and request
 * events, reapplies search and annotation highlights, saves the reading position and clears the
 * loading flags. The progress task is posted at most once per PageLoader, because loadPosted is
 * only ever set to true.
 */
package fr.cynenex.codex.gadgets.lecture.fixedLayout;

import java.util.ArrayList;

import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.model.Annotation;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.ReadingPosition;

public class PageLoader {

    /**
     * Holds the number of navigation points in the book's table of contents, or 0 when the session
     * had no listener at construction.
     */
    int pageAnnotationCount;
    LectureController lecture;
    private int pendingLoads;
    private boolean loadPosted = false;

    public PageLoader(LectureController lecture) {
        this.lecture = lecture;
        SessionState session = SessionState.getInstance();
        if (session.getListener() != null) {
            pageAnnotationCount = session.getListener().getBookData().getTableOfContents().getNavPoints().size();
        }
    }

    // annotations -----------------------------------------------------------------------------------------------------

    private void saveAnnotation(ReadingPosition position) {
        DaoManager.getInstance().getReadingPositionDao().update(position);
    }

    private void highlightAnnotations(int pos) {
        
        ArrayList<Annotation> annotationsList = SessionState.getInstance().getEntries();
        GadgetManager2 gadgetManager = SessionState.getInstance().streamTracker.getPanel();
        // Both flags are cleared first, so a frame counts as annotated only if this pass
        // highlights something on it. In single pane both flags stay false.
        gadgetManager.getLeftFrame().setEstAnnoter(false);
        gadgetManager.getRightFrame().setEstAnnoter(false);
        if (lecture.isDualPane()) {
            for (Annotation annotation : annotationsList) {
                // pos picks the pane: 0 checks the left page, 1 checks the right page, and any
                // other value highlights nothing.
                if (annotation.getChapterNumber() == lecture.getLeftWebView().getPageNumber() && pos == 0) {
                    // The id comes from FixedGestureListener.onLongPress, so 295_395_1 gives x 295
                    // and y 395. An id without two leading integers throws here.
                    String[] split = annotation.getId().split("_");
                    int x = Integer.parseInt(split[0]);
                    int y = Integer.parseInt(split[1]);
                    lecture.getLeftWebView().evaluateJs("javascript: Codex_AnnoterSelectionStartEnd(" + x + "," + y + ", '" + 0 + "');");
                    gadgetManager.getLeftFrame().setEstAnnoter(true);
                } else if (annotation.getChapterNumber() == lecture.getRightWebView().getPageNumber() && pos == 1) {
                    String[] split = annotation.getId().split("_");
                    int x = Integer.parseInt(split[0]);
                    int y = Integer.parseInt(split[1]);
                    lecture.getRightWebView().evaluateJs("javascript: Codex_AnnoterSelectionStartEnd(" + x + "," + y + ", '" + 1 + "');");
                    gadgetManager.getRightFrame().setEstAnnoter(true);
                }
            }
        }
    }


    public void onPageDone(int pos) {
        // The count never drops below zero, and loadPage does its work only when it is zero.
        if (pendingLoads > 0) {
            pendingLoads -= 1;
        }
        loadPage(pos);
    }

    public void loadPage(int pos) {
        SessionState session = SessionState.getInstance();
        if (pendingLoads == 0) {

            PinchZoomController pinchZoomController = lecture.getNavigator().getLayoutManager();
            // The flags are read before the zoom is reset or snapped below, so the progress task
            // receives the state from before this load settled it.
            boolean pinchZooming = pinchZoomController.isZooming();
            boolean pinchZoomPending = pinchZoomController.isZoomPending();

            if (SessionState.getInstance().streamTracker.getPanel().getNavigationBar() != null && !loadPosted) {
                SessionState.getInstance().streamTracker.handler.post(new ProgressUpdateTask(this, pinchZooming, pinchZoomPending));
                loadPosted = true;
            }
            // With a pending flag the spread snaps to its right page; otherwise an active zoom is
            // reset to scale 1 with no offset.
            if (!pinchZoomController.isZoomPending()) {
                if (pinchZoomController.isZooming()) pinchZoomController.resetZoom();
            } else {
                pinchZoomController.snapToPage();
            }
            if (session.selectedIndex == SessionState.landscapeIndex) {
                FixedLayoutPositioner.postPositioning(PageState.visibleRect, true, true);
            }
            // If the mode is neither landscape nor portrait, the title stays empty. A null title
            // from the lookup is not shown but is still saved with the position below.
            String title = "";
            lecture.getLeftWebView().setTitre(false);
            if (session.selectedIndex == SessionState.landscapeIndex) {
                int pageNumber = lecture.getCurrentPage();
                title = lecture.getLeftWebView().resolveTitleFallback(pageNumber);
                if (title != null) {
                    SessionState.getInstance().streamTracker.getPanel().getTitleView().setTitle(title);
                }
            } else if (session.selectedIndex == SessionState.portraitIndex) {
                title = lecture.getLeftWebView().resolveTitleFallback(lecture.getCurrentPage());
                if (title != null) {
                    SessionState.getInstance().streamTracker.getPanel().getTitleView().setTitle(title);
                }
            }       
            
            EventHub.getInstance().stateChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_46));
            EventHub.getInstance().requestChannel.publish(new Event<String>("", EventCodes.EVENT_CODE_79));

            // With search or highlight active, the applied flag is cleared before highlighting
            // again. Otherwise a search text of three or more characters is still reapplied.
            if (lecture.isSearchActive() || lecture.isHighlightActive()) {
                lecture.setHighlightApplied(false);
                lecture.highlightKeyword(lecture.getSearchText());
            } else if (lecture.getSearchText() != null && lecture.getSearchText().length() > 2) {
                lecture.highlightKeyword(lecture.getSearchText());
            }
           
            highlightAnnotations(pos);
            ReadingPosition currentItem = session.getCurrentItem();
            currentItem.setChapterTitle(title);
            currentItem.setChapterNumber(lecture.getCurrentPage());
            // The saved position stores the current page as its chapter number and always 0 as its
            // page number.
            currentItem.setPageNumber(0);

            saveAnnotation(currentItem);
            lecture.getLeftWebView().setLoading(false);
            lecture.getRightWebView().setLoading(false);

            session.endTime = System.currentTimeMillis();
            lecture.setLeftZoneVisible(false);
            SessionState.getInstance().streamTracker.handler.sendEmptyMessage(EventCodes.EVENT_CODE_22);
        }
    }
}
