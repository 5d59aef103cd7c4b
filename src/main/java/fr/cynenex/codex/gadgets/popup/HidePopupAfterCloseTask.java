/*
 * Hides the popup layout on the UI thread after a close-button tap and records it as hidden, so
 * the next tap takes the show branch.
 */
package fr.cynenex.codex.gadgets.popup;

import android.view.View;

class HidePopupAfterCloseTask implements Runnable {
	final PopupCloseListener clickListener;
	HidePopupAfterCloseTask(PopupCloseListener clickListener) { this.clickListener = clickListener; }

	@Override
	public void run() {
		this.clickListener.popup.popupLayout.setVisibility(View.INVISIBLE);
		this.clickListener.popup.hidden = true;
	}
}
