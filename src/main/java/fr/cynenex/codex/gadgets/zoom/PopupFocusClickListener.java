/*
 * When the popup layout is tapped, makes the popup's web view focusable, in touch mode too;
 * openPopup installs it.
 */
package fr.cynenex.codex.gadgets.zoom;

import android.view.View;

class PopupFocusClickListener implements View.OnClickListener {
    final ZoomPopup popup;

    PopupFocusClickListener(ZoomPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        this.popup.webView.setFocusable(true);
        this.popup.webView.setFocusableInTouchMode(true);
    }
}
