package fr.cynenex.codex.reader;

import android.content.DialogInterface;

/**
 * On click, passes the url stored at construction, unchanged, to the owning controller's
 * selectFile, whichever button fired.
 */
final class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final ReaderController	owner;
	final String	url;

	OpenUrlClickListener(ReaderController readerController,
			String url) {
		this.owner = readerController;
		this.url = url;
	}

	public void onClick(DialogInterface arg0, int arg1) {
		owner.selectFile(url);
	}
}
