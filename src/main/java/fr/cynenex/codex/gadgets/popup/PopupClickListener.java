package fr.cynenex.codex.gadgets.popup;

import android.view.View;

class PopupClickListener implements View.OnClickListener {
	final PopupGadget popup;
	PopupClickListener(PopupGadget popup)	{ this.popup = popup; }

	// Le clic sur le fond du popup ne fait rien
	@Override
	public void onClick(View v) {
	}
}
