/*
 * Saves the reading position when run. The session's current ReadingPosition takes the chapter
 * index from the pager's host and the page within it from the pager, and is then written through
 * the ReadingPosition DAO.
 */
package fr.cynenex.codex.gadgets.lecture;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.ReadingPosition;

/**
 * Enregistre la position de lecture courante.
 */
class SaveProgressTask implements Runnable {
    final ChapterPager owner;

    @Override
    public void run() {
        SessionState session = SessionState.getInstance();
        ReadingPosition currentPosition = session.currentItem;
        currentPosition.updatePosition(owner.host.getCurrentPage(), owner.currentPage);
        DaoManager.getInstance().getReadingPositionDao().update(currentPosition);
    }

    SaveProgressTask(ChapterPager reader) {
        this.owner = reader;
    }
}
