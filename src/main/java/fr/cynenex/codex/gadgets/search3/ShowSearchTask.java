/*
 * Makes the search layout visible again after a close-button tap and clears hidden, so the next
 * tap closes it.
 */
package fr.cynenex.codex.gadgets.search3;

import android.view.View;

class ShowSearchTask implements Runnable {
	final SearchCloseListener clickListener;
	ShowSearchTask(SearchCloseListener clickListener) { this.clickListener = clickListener; }

	@Override
	public void run() {
		this.clickListener.gadget.searchLayout.setVisibility(View.VISIBLE);
		this.clickListener.gadget.hidden = false;
	}
}
