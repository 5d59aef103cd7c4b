/*
 * Makes the popup layout visible again after a close-button tap and clears hidden, so the next tap
 * will hide it.
 */
package fr.cynenex.codex.gadgets.popup;

import android.view.View;

class ShowPopupAfterCloseTask implements Runnable {
	final PopupCloseListener clickListener;
	ShowPopupAfterCloseTask(PopupCloseListener clickListener) { this.clickListener = clickListener; }

	@Override
	public void run() {
		this.clickListener.popup.popupLayout.setVisibility(View.VISIBLE);
		this.clickListener.popup.hidden = false;
	}
}
