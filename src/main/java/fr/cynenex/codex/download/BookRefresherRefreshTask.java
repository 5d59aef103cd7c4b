package fr.cynenex.codex.download;

import fr.cynenex.codex.SessionState;

/**
 * Runnable that has the host activity's callbacks show the download error dialog.
 */
class BookRefresherRefreshTask implements Runnable {

    final BookRefresher owner;

    BookRefresherRefreshTask(BookRefresher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SessionState state = SessionState.getInstance();
        state.hostActivity.callbacks.open();
    }
}
