/*
 * Hides the search layout, sets hidden and calls CodexPauseRecherche in the page; hideSearch posts
 * it, and ResumeSearchTask undoes both parts.
 */
package fr.cynenex.codex.gadgets.search3;

import android.view.View;

class PauseSearchTask implements Runnable {
	final SearchGadget gadget;
	PauseSearchTask(SearchGadget gadget) { this.gadget = gadget; }

	@Override
	public void run() {
		this.gadget.searchLayout.setVisibility(View.INVISIBLE);
		this.gadget.hidden=true;
		this.gadget.webView.executeScript("javascript:(function(){CodexPauseRecherche();})();");
	}
}
