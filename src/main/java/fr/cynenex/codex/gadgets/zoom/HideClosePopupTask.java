/*
 * Runs on the UI thread to hide the zoom popup and mark it closed, so the next tap on the close
 * button shows it again.
 */
package fr.cynenex.codex.gadgets.zoom;

import android.view.View;

class HideClosePopupTask implements Runnable {
    final CloseClickListener closeListener;

    HideClosePopupTask(CloseClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public void run() {
        this.closeListener.popup.popupLayout.setVisibility(View.INVISIBLE);
        this.closeListener.popup.closed = true;
    }
}
