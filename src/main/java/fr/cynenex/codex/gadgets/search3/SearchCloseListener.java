/*
 * Toggles the search panel from its close button. While hidden is false it posts CloseSearchTask,
 * and otherwise ShowSearchTask; each runs on the UI thread and updates hidden along with
 * visibility.
 */
package fr.cynenex.codex.gadgets.search3;

import android.view.View;

class SearchCloseListener implements View.OnClickListener {
	final SearchGadget gadget;
	SearchCloseListener(SearchGadget gadget) { this.gadget = gadget; }

	@Override
	public void onClick(View v) {
		if(!this.gadget.hidden){
			if(!this.gadget.hidden) {
				this.gadget.activity.runOnUiThread(new CloseSearchTask(this));
			}
		}
		else{
			this.gadget.activity.runOnUiThread(new ShowSearchTask(this));
		}
	}
}
