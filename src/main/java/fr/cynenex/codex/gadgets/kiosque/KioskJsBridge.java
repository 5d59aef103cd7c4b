package fr.cynenex.codex.gadgets.kiosque;

import android.util.Log;
import android.webkit.JavascriptInterface;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.catalog.KioskScreen;

/**
 * Interface JavaScript/Java du kiosque.
 */
public class KioskJsBridge {

	/**
	 * Rafraichissement de l'état visuel des contrôles ; aucune action.
	 */
	@JavascriptInterface 
	public void refreshDrawableState() {
	}
	
	/**
	 * Permet d'afficher des informations de debug.
	 * @param message Message de debug
	 */
	@JavascriptInterface
	public void log(final String message) {
		Log.d("kiosque log", message);
	}
	
	/**
	 * Affiche la popup de détail de la publication.
	 */
	@JavascriptInterface
	public void afficherPopup() {
		// Called from page JavaScript on a WebView background thread. showPopup moves the view
		// changes onto the UI thread.
		KioskScreen.getInstance().getPanel().getKioskObserver().showPopup();
	}
	
	/**
	 * Demande de fermeture du kiosque.
	 */
	@JavascriptInterface
	public void finish() {
		// The app closes the way Back does: the task goes to the background.
		SessionState.getInstance().hostActivity.moveTaskToBack(true);
	}
}
