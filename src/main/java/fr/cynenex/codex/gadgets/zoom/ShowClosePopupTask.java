/*
 * Shows the zoom popup on the UI thread and clears the closed flag; unlike ShowPopupTask it leaves
 * the session's seeking state unchanged.
 */
package fr.cynenex.codex.gadgets.zoom;

import android.view.View;

class ShowClosePopupTask implements Runnable {
    final CloseClickListener closeListener;

    ShowClosePopupTask(CloseClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public void run() {
        this.closeListener.popup.popupLayout.setVisibility(View.VISIBLE);
        this.closeListener.popup.closed = false;
    }
}
