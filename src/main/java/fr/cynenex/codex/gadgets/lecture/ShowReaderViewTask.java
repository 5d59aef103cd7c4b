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
        host.centerWebView.setPageState(PageState.visibleRect, true);
        host.centerPage.setVisibility(View.VISIBLE);
        host.frameLecture.setVisibility(View.INVISIBLE);
        host.pageContainer.setVisibility(View.INVISIBLE);
        host.fixedLayoutEvent.setVisibility(View.INVISIBLE);
        if (session.selectedIndex == SessionState.OVERLAY_INDEX) {
            // Masque la couverture et l'icône de signet droite
            SessionState.getInstance().streamTracker.getGadgetManager().getCoverImage().setVisibility(View.INVISIBLE);
            SessionState.getInstance().streamTracker.getGadgetManager().getRightBookmarkIcon().setVisibility(View.INVISIBLE);
        }
    }

    ShowReaderViewTask(LectureController reader) {
        this.host = reader;
    }
}
