/*
 * Pushes the current reading position to the navigation bar's progress display as a 1-based value.
 * In portrait with extraStep set, it reports the current page index plus 2; in every other case it
 * reports plus 1, so index 4 shows as 6 or 5.
 */
package fr.cynenex.codex.gadgets.lecture.fixedLayout;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.consultation.ConsultationScreen;

class ProgressUpdateTask implements Runnable {
    final PageLoader host;
    final boolean landscape;
    final boolean extraStep;

    ProgressUpdateTask(PageLoader host, boolean landscape, boolean extraStep) {
        this.host = host;
        this.landscape = landscape;
        this.extraStep = extraStep;
    }

    @Override
    public void run() {
        ConsultationScreen screen = SessionState.getInstance().streamTracker;
        if (!this.landscape) {
            if (!this.extraStep) {
                screen.getPanel().getNavigationBar().setProgressNavigationBar(this.host.lecture.getCurrentPage() + 1);
            } else {
                screen.getPanel().getNavigationBar().setProgressNavigationBar(this.host.lecture.getCurrentPage() + 2);
            }
        } else
            screen.getPanel().getNavigationBar().setProgressNavigationBar(this.host.lecture.getCurrentPage() + 1);
    }
}
