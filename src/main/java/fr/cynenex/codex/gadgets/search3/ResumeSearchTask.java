/*
 * Shows the search layout, clears hidden and calls CodexRelancerRecherche; executeScript posts
 * that call again, so it runs after this task finishes.
 */
package fr.cynenex.codex.gadgets.search3;

import android.view.View;

class ResumeSearchTask implements Runnable {
	final SearchGadget gadget;
	ResumeSearchTask(SearchGadget gadget) { this.gadget = gadget; }

	@Override
	public void run() {
		this.gadget.searchLayout.setVisibility(View.VISIBLE);
		this.gadget.hidden=false;

		this.gadget.webView.executeScript("javascript:(function(){CodexRelancerRecherche();})();");
	}
}
