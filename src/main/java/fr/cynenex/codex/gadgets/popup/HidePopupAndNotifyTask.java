/*
 * Hides the popup layout, marks it hidden and clears the session's playing state, undoing what
 * ShowPopupTask sets; PopupGadget.hidePopup posts it to the UI thread.
 */
package fr.cynenex.codex.gadgets.popup;

import android.view.View;

import fr.cynenex.codex.SessionState;

class HidePopupAndNotifyTask implements Runnable {
	final PopupGadget popup;
	HidePopupAndNotifyTask(PopupGadget popup) { this.popup = popup; }

	@Override
	public void run() {
		this.popup.popupLayout.setVisibility(View.INVISIBLE);

		this.popup.hidden = true;

		SessionState state = SessionState.getInstance();
		state.setPlaying(false);
	}
}
