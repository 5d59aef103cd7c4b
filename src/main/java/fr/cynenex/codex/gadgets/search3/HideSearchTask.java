/*
 * Same visibility change as HideSearchPanelTask, but posted by refreshSearch when the gadget is
 * marked hidden; hidden itself is left as is.
 */
package fr.cynenex.codex.gadgets.search3;

import android.view.View;

class HideSearchTask implements Runnable {
	final SearchGadget gadget;
	HideSearchTask(SearchGadget gadget) { this.gadget = gadget; }

	@Override
	public void run() {
		this.gadget.searchLayout.setVisibility(View.INVISIBLE);
	}
}
