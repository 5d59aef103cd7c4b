/*
 * Makes the popup layout invisible and leaves hidden unchanged; refreshPopup posts it when the
 * popup should stay out of sight.
 */
package fr.cynenex.codex.gadgets.popup;

import android.view.View;

class HidePopupTask implements Runnable {
	final PopupGadget popup;
	HidePopupTask(PopupGadget popup) { this.popup = popup; }

	@Override
	public void run() {
		this.popup.popupLayout.setVisibility(View.INVISIBLE);
	}
}
