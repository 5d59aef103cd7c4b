/*
 * Runnable that calls show() on the held builder, letting ErrorDialogs post the display to the UI
 * thread.
 */
package fr.cynenex.codex.api;

import android.app.AlertDialog;

class ShowDialogRunnable implements Runnable {
	final AlertDialog.Builder dialogBuilder;

	ShowDialogRunnable(AlertDialog.Builder dialogBuilder) {
		this.dialogBuilder = dialogBuilder;
	}

	public void run() {
		this.dialogBuilder.show();
	}
}
