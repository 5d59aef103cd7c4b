/*
 * Displays the single center page. openPage saves the current reading position, hides the left
 * zone and lays out the center web view in PageState.visibleRect. It then publishes events 46 and
 * 79, updates the title and replays stored annotations for the current chapter as JavaScript
 * highlights. The page count is the number of navigation points in the book's table of contents
 * when a session listener exists at construction time, and stays 0 otherwise.
 */
package fr.cynenex.codex.gadgets.lecture.centerLayout;

import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.model.Annotation;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.ReadingPosition;

import java.util.ArrayList;

/**
 * Controlleur pour gérer l'affichage de la page centrale.
 *
 */
public class CenterPageController {

    private LectureController webView;
    int pageCount;

    public CenterPageController(LectureController webView) {
        this.webView = webView;
        SessionState sessionState = SessionState.getInstance();

        if (sessionState.listener != null) {
            this.pageCount = sessionState.listener.getBookData().getTableOfContents().getNavPoints().size();
        }
    }

    /**
     * Persists the given reading position through the reading-position DAO.
     */
    private void storeAnnotation(ReadingPosition data) {
        DaoManager.getInstance().getReadingPositionDao().update(data);
    }

    private void highlightSelection() {
        ArrayList<Annotation> annotations = SessionState.getInstance().entries;

        for (int i = 0; i < annotations.size(); i++)

        {
            int pageIndex = annotations.get(i).getChapterNumber();
            int scrollIndex = this.webView.getCurrentPage();
        }

        // Only annotations whose chapter number equals the controller's current page are replayed.
        // Each id must start with two integers separated by underscores: "12_40_-1" gives start 12
        // and end 40. An id with fewer parts or non-numeric parts throws.
        for (int i = 0; i < annotations.size(); i++) {
            Annotation current = annotations.get(i);

            if (current.getChapterNumber() == this.webView.getCurrentPage()) {
                String[] idFragments = current.getId().split("_");
                int start = Integer.parseInt(idFragments[0]);
                int end = Integer.parseInt(idFragments[1]);
                this.webView.getCenterWebView().evaluateJs("javascript: Codex_AnnoterSelectionStartEnd(" + start + "," + end + ", '-1');");
            }
        }
    }

    public void openPage() {
        SessionState sessionState = SessionState.getInstance();
        this.webView.setLeftZoneVisible(false);

        this.storeAnnotation(sessionState.currentItem);

        this.webView.getCenterWebView().layoutPage(PageState.visibleRect, true);


        Event evt = new Event("", EventCodes.EVENT_CODE_46);
        EventHub.getInstance().stateChannel.publish(evt);
        evt =  new Event("", EventCodes.EVENT_CODE_79);
        EventHub.getInstance().requestChannel.publish(evt);
        this.webView.getCenterWebView().setTitre(false);
        // Title display is turned off first, then a fallback title is resolved for the current
        // page. A null result leaves the title view unchanged.
        String titre = this.webView.getCenterWebView().resolveTitleFallback(this.webView.getCurrentPage());

        if (titre != null) {
            sessionState.streamTracker.getPanel().getTitleView().setTitle(titre);
        }

        this.highlightSelection();
        // Code 22 is also sent as an empty message to the stream tracker's handler, after the
        // highlights have been requested.
        sessionState.streamTracker.handler.sendEmptyMessage(EventCodes.EVENT_CODE_22);
    }
}
