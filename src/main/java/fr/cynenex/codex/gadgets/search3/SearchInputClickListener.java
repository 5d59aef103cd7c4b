/*
 * Same focus change as SearchFieldClickListener, but installed by refreshSearch: a tap makes the
 * search WebView focusable, in touch mode as well.
 */
package fr.cynenex.codex.gadgets.search3;

import android.view.View;

class SearchInputClickListener implements View.OnClickListener {
	final SearchGadget gadget;
	SearchInputClickListener(SearchGadget gadget) { this.gadget = gadget; }

	@Override
	public void onClick(View v) {
		this.gadget.webView.setFocusable(true);
		this.gadget.webView.setFocusableInTouchMode(true);
	}
}
