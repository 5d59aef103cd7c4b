/*
 * Makes the zoom popup visible, clears its closed flag and marks the session as seeking;
 * ZoomPopup.show posts it to the UI thread.
 */
package fr.cynenex.codex.gadgets.zoom;

import android.view.View;

import fr.cynenex.codex.SessionState;

class ShowPopupTask implements Runnable {
    final ZoomPopup popup;

    ShowPopupTask(ZoomPopup popup) {
        this.popup = popup;
    }

    public void run() {
        this.popup.popupLayout.setVisibility(View.VISIBLE);
        this.popup.closed = false;
        SessionState.getInstance().setSeeking(true);
    }
}
