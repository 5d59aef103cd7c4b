package fr.cynenex.codex.autoturn;

import fr.cynenex.codex.consultation.ConsultationScreen;
import fr.cynenex.codex.gadgets.lecture.ChapterPager;

/**
 * AutoPageTurner posts this through runOnUiThread, so the page turn, which drives the web views,
 * runs on the UI thread.
 */
class TurnPageCommand implements Runnable {

    final AutoPageTurner owner;
    final ConsultationScreen screen;

    TurnPageCommand(AutoPageTurner owner, ConsultationScreen screen) {
        super();
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.getPanel().getLectureController().getPageState().handleSwipe(ChapterPager.DIRECTION_NEXT);
    }
}
