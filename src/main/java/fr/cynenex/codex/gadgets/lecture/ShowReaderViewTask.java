/*
 * Switches to the reflowable center page: the center WebView is laid out to PageState.visibleRect
 * and the center page shown. The reading frame, page container and fixed-layout event view are
 * hidden, and in landscape the cover image and right bookmark icon as well.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.view.View;

import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;

/**
 * Affiche la page centrale et masque les autres vues.
 */
class ShowReaderViewTask implements Runnable {
    final LectureController host;

    @Override
    public void run() {
        SessionState session = SessionState.getInstance();
        host.centerWebView.layoutPage(PageState.visibleRect, true);
        host.centerPage.setVisibility(View.VISIBLE);
        host.frameLecture.setVisibility(View.INVISIBLE);
        host.pageContainer.setVisibility(View.INVISIBLE);
        host.fixedLayoutEvent.setVisibility(View.INVISIBLE);
        if (session.selectedIndex == SessionState.landscapeIndex) {
            // Masque la couverture et l'icône de signet droite
            SessionState.getInstance().streamTracker.getPanel().getCoverImage().setVisibility(View.INVISIBLE);
            SessionState.getInstance().streamTracker.getPanel().getRightBookmarkIcon().setVisibility(View.INVISIBLE);
        }
    }

    ShowReaderViewTask(LectureController reader) {
        this.host = reader;
    }
}
