/*
 * Bridges calls from page JavaScript into the app. Methods marked @JavascriptInterface can be
 * called from script once the object is registered on a WebView, and the platform runs them on a
 * background thread, not the UI thread.
 */
package fr.cynenex.codex.gadgets.bibliotheque;

import android.webkit.JavascriptInterface;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.catalog.KioskScreen;
import fr.cynenex.codex.catalog.LibraryScreen;

public class ListJsBridge {
    @JavascriptInterface
    public void ajouterPublication() {
        final SessionState session = SessionState.getInstance();
        session.popProgress("");
        session.ready = false;
    }

    @JavascriptInterface
    public void finishLoadListPublication() {
        LibraryScreen.getInstance().getPanel().postUpdate();
    }

    @JavascriptInterface
    public void refreshDrawableState() {
    }

    @JavascriptInterface
    public void finish() {
        // Closes the app the way Back does: the task goes to the background.
        SessionState.getInstance().hostActivity.moveTaskToBack(true);
    }

}
