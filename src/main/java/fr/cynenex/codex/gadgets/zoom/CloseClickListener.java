/*
 * Toggles the zoom popup when the close button is tapped: an open popup is hidden and a closed one
 * is shown, each through a task posted to the UI thread.
 */
package fr.cynenex.codex.gadgets.zoom;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ZoomPopup popup;

    CloseClickListener(ZoomPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        if (!popup.closed) {
            if (!popup.closed) {
                popup.activity.runOnUiThread( new HideClosePopupTask(this));
            }
        } else {
            popup.activity.runOnUiThread( new ShowClosePopupTask(this));
        }
    }
}
