package fr.cynenex.codex.reader;

import android.content.DialogInterface;

/**
 * Dialog button listener whose onClick is empty, so selecting this button runs nothing in the
 * controller or elsewhere.
 */
final class NeutralClickListener implements DialogInterface.OnClickListener {
	final ReaderController		owner;

	NeutralClickListener(ReaderController readerController) {
		this.owner = readerController;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
