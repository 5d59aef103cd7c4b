/*
 * Handler that turns message codes into background work: 1 runs a StartupRunnable for the library
 * screen, 2 an AuthorRunnable for the kiosk screen, 5 a full KioskDownloader sync, each on a new
 * thread so the handler's looper thread is not blocked.
 */
package fr.cynenex.codex.reader;

import android.os.Handler;
import android.os.Message;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.catalog.KioskScreen;
import fr.cynenex.codex.catalog.LibraryScreen;
import fr.cynenex.codex.download.KioskDownloader;
import fr.cynenex.codex.splash.AuthorRunnable;
import fr.cynenex.codex.splash.StartupRunnable;

public class ReaderHandler extends Handler {

	private void loadLibrary() {
		StartupRunnable runnable = new StartupRunnable(SessionState.getInstance().hostActivity, LibraryScreen.getInstance());
		new Thread(runnable).start();
	}

	private void refreshCatalog() {
		AuthorRunnable runnable = new AuthorRunnable(SessionState.getInstance().hostActivity, KioskScreen.getInstance());
		new Thread(runnable).start();
	}

	public void startSync() {
		KioskDownloader downloader = new KioskDownloader(true);
		new Thread(downloader).start();
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes other than 1, 2 and 5 fall through the switch and are ignored.
		switch (msg.what) {
			case 1:
				loadLibrary();
				break;
			case 2:
				refreshCatalog();
				break;
			case 5:
				startSync();
				break;
		}
	}

}
