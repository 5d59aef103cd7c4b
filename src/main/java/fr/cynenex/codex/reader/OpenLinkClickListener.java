package fr.cynenex.codex.reader;

import android.content.DialogInterface;

/**
 * Dialog button listener that hands the string given at construction to the owning controller's
 * selectFile on click.
 */
final class OpenLinkClickListener implements DialogInterface.OnClickListener {
	final ReaderController owner;
	final String url;

	OpenLinkClickListener(ReaderController readerController, String s) {
		owner = readerController;
		url = s;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.selectFile(url);
	}
}
