/*
 * Closes the search panel from its close button: it drops focus through the tools controller,
 * hides the layout and sets hidden, but does not pause the page's search script as PauseSearchTask
 * does.
 */
package fr.cynenex.codex.gadgets.search3;

import android.view.View;

import fr.cynenex.codex.SessionState;

class CloseSearchTask implements Runnable {
	final SearchCloseListener clickListener;
	CloseSearchTask(SearchCloseListener clickListener) { this.clickListener = clickListener; }

	@Override
	public void run() {
		SessionState.getInstance().streamTracker.getPanel().getToolsController().disableFocus();
		this.clickListener.gadget.searchLayout.setVisibility(View.INVISIBLE);
		this.clickListener.gadget.hidden = true;
	}
}
