/*
 * On click, shows progress, switches the account view to its disconnected state, wipes the app's
 * preferences, stores a fresh random UUID, purges stale items and starts a full kiosk sync on a
 * new thread.
 */
package fr.cynenex.codex.reader;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.download.KioskDownloader;

import java.util.UUID;

final class LogoutClickListener implements DialogInterface.OnClickListener {
	final ReaderController	owner;

	LogoutClickListener(ReaderController readerController) {
		this.owner = readerController;
	}

	public void onClick(DialogInterface dialog, int which) {
		SessionState.getInstance().showProgressOnUi();
		owner.owner.showNoConnection();
		owner.shuffle();
		SharedPreferences prefs = owner.activity.getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = prefs.edit();
		// clear() removes every key in the file, including any earlier uuid, which is why one is
		// written again right after.
		editor.clear().commit();
		// save uuid
		UUID appUid = UUID.randomUUID();
		prefs.edit()
				.putString("uuid", appUid.toString()).commit();
		owner.purgeStaleItems();
		KioskDownloader sync = new KioskDownloader(true);
		new Thread(sync).start();
	}
}
