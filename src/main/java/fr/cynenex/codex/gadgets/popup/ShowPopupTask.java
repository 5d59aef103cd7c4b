/*
 * Shows the popup layout, clears hidden and marks the session as playing; PopupWebViewClient
 * triggers it through showPopup once a page has finished loading.
 */
package fr.cynenex.codex.gadgets.popup;

import android.view.View;

import fr.cynenex.codex.SessionState;

class ShowPopupTask implements Runnable {
	final PopupGadget popup;
	ShowPopupTask(PopupGadget popup) { this.popup = popup; }

	@Override
	public void run() {
		this.popup.popupLayout.setVisibility(View.VISIBLE);
		this.popup.hidden=false;

		SessionState state = SessionState.getInstance();
		state.setPlaying(true);
	}
}
