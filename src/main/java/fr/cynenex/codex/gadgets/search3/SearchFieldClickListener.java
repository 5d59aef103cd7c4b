/*
 * Click handler that attachSearch sets on the search layout; a tap makes the search WebView
 * focusable, in touch mode as well, so it can take focus when touched.
 */
package fr.cynenex.codex.gadgets.search3;

import android.view.View;

class SearchFieldClickListener implements View.OnClickListener {
	final SearchGadget gadget;
	SearchFieldClickListener(SearchGadget gadget) { this.gadget = gadget; }

	@Override
	public void onClick(View v) {
		this.gadget.webView.setFocusable(true);
		this.gadget.webView.setFocusableInTouchMode(true);
	}
}
