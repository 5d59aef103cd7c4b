package fr.cynenex.codex.reader;

import android.content.DialogInterface;

/**
 * Dialog button listener that calls the owning controller's resume() when clicked, whichever
 * button fired.
 */
final class ReloadClickListener implements DialogInterface.OnClickListener {
	final ReaderController owner;

	ReloadClickListener(ReaderController readerController) {
		this.owner = readerController;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.resume();
	}
}
