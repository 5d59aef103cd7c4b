/*
 * When run, marks the session ready, reloads the gadgets of the kiosk panel and then sorts the
 * kiosk by "auteur".
 */
package fr.cynenex.codex.splash;

import android.app.Activity;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.catalog.KioskScreen;

public class AuthorRunnable implements Runnable {
	private Activity activity;
	private KioskScreen session;

	public AuthorRunnable(Activity activity, KioskScreen session) {
		this.activity = activity;
		this.session = session;
	}

	@Override
	public void run() {
		SessionState.getInstance().setReady(true);

		session.getPanel().reloadGadget();
		session.getPanel().getGadgetPresenter().sortKiosque("auteur");
	}
}
