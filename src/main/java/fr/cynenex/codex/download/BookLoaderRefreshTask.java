package fr.cynenex.codex.download;

import fr.cynenex.codex.SessionState;

/**
 * Runnable that has the host activity's callbacks notify their listeners.
 */
class BookLoaderRefreshTask implements Runnable {

    final BookLoader owner;

    BookLoaderRefreshTask(BookLoader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SessionState state = SessionState.getInstance();
        state.hostActivity.callbacks.notifyListeners();
    }
}
