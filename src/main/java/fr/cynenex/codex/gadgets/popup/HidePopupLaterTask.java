/*
 * Makes the popup layout invisible without touching the hidden flag; attachPopup posts it to the
 * UI thread.
 */
package fr.cynenex.codex.gadgets.popup;

import android.view.View;

class HidePopupLaterTask implements Runnable {
	final PopupGadget popup;
	HidePopupLaterTask(PopupGadget popup) { this.popup = popup; }

	@Override
	public void run() {
		this.popup.popupLayout.setVisibility(View.INVISIBLE);
	}
}
