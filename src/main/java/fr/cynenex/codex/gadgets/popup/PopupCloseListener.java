/*
 * Toggles the popup from its close button. When hidden is false it posts HidePopupAfterCloseTask,
 * and otherwise ShowPopupAfterCloseTask; each runs on the activity's UI thread and sets visibility
 * and the hidden flag together.
 */
package fr.cynenex.codex.gadgets.popup;

import android.view.View;

class PopupCloseListener implements View.OnClickListener {
	final PopupGadget popup;

	PopupCloseListener(PopupGadget popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		if(!this.popup.hidden){
			if(!this.popup.hidden) {
				this.popup.activity.runOnUiThread(new HidePopupAfterCloseTask(this));
			}
		}
		else{
			this.popup.activity.runOnUiThread(new ShowPopupAfterCloseTask(this));
		}
	}
}
