/*
 * No-op click handler that attachPopup sets on the popup layout, so a tap on its background runs
 * no action.
 */
package fr.cynenex.codex.gadgets.popup;

import android.view.View;

class PopupOpenClickListener implements View.OnClickListener {
	final PopupGadget popup;
	PopupOpenClickListener(PopupGadget popup)	{ this.popup = popup; }

	@Override
	public void onClick(View v) {
	}
}
