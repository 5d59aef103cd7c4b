package fr.cynenex.codex.download;

import fr.cynenex.codex.SessionState;

/**
 * Runnable that has the host activity's callbacks show the download error dialog.
 */
class BookDownloaderRefreshTask implements Runnable {

    final BookDownloader owner;

    BookDownloaderRefreshTask(BookDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SessionState state = SessionState.getInstance();
        state.hostActivity.callbacks.open();
    }
}
