/*
 * Same effect as PopupFocusClickListener: a tap on the popup layout makes its web view focusable;
 * openPopupWithClose installs it.
 */
package fr.cynenex.codex.gadgets.zoom;

import android.view.View;

class RequestFocusClickListener implements View.OnClickListener {
    final ZoomPopup popup;

    RequestFocusClickListener(ZoomPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        this.popup.webView.setFocusable(true);
        this.popup.webView.setFocusableInTouchMode(true);
    }
}
