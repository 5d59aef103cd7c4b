/*
 * No-op click handler that refreshPopup sets on the popup layout, so a tap on its background runs
 * no action.
 */
package fr.cynenex.codex.gadgets.popup;

import android.view.View;

class PopupLayoutClickListener implements View.OnClickListener {
	final PopupGadget popup;
	PopupLayoutClickListener(PopupGadget popup)	{ this.popup = popup; }

	@Override
	public void onClick(View v) {
	}
}
