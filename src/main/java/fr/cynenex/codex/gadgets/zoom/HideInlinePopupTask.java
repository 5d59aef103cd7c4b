/*
 * Hides the zoom popup layout on the UI thread; unlike HideClosePopupTask it leaves the closed
 * flag unchanged.
 */
package fr.cynenex.codex.gadgets.zoom;

import android.view.View;

class HideInlinePopupTask implements Runnable {
    final ZoomPopup popup;

    HideInlinePopupTask(ZoomPopup popup) {
        this.popup = popup;
    }

    public void run() {
        this.popup.popupLayout.setVisibility(View.INVISIBLE);
    }
}
