/*
 * Marks the session ready, then refreshes every publication of the library panel. The refresh is
 * bracketed by show and hide steps for the progress bar, both posted to the UI thread.
 */
package fr.cynenex.codex.splash;

import android.app.Activity;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.catalog.LibraryScreen;
import fr.cynenex.codex.gadgets.GadgetManager;

/**
 * Etapes de lancement exécutées en arrière-plan (dans un Runnable), avec affichage de la barre de progression
 */
public class StartupRunnable implements Runnable {
	private Activity activity;
	private LibraryScreen session;

	public StartupRunnable(Activity activity, LibraryScreen session) {
		this.activity = activity;
		this.session = session;
	}

	@Override
	public void run() {
		SessionState.getInstance().setReady(true);

		// The panel comes from the LibraryScreen singleton, while the update below goes through
		// the session field; both UI steps target this panel.
		final GadgetManager panel = LibraryScreen.getInstance().getPanel();
		this.activity.runOnUiThread(new ShowViewRunnable(this, panel));

		// Runs on the calling thread; from a background thread the show step is queued first and
		// the hide step only after this returns.
		session.getPanel().getPopupPresenter().updateAllPublications();

		this.activity.runOnUiThread(new HideViewRunnable(this, panel));
	}
}
