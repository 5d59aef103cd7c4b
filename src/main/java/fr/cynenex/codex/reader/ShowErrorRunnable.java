package fr.cynenex.codex.reader;

import android.app.AlertDialog;

/**
 * Runnable wrapping builder.show(), letting code off the UI thread hand a dialog to it; each run
 * opens a new dialog.
 */
final class ShowErrorRunnable implements Runnable {
	final ReaderController		owner;
	final AlertDialog.Builder	builder;

	ShowErrorRunnable(ReaderController readerController,
			AlertDialog.Builder builder) {
		this.owner = readerController;
		this.builder = builder;
	}

	public void run() {
		builder.show();
	}
}
