/*
 * Opens a publication named by a codex URI: the URI's fragment is decoded as UTF-8 and passed to
 * LibraryScreen.fadeOutAndOpen. DetailWebClient posts it to the host activity's UI thread.
 */
package fr.cynenex.codex.gadgets.bibliotheque;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;

import fr.cynenex.codex.catalog.LibraryScreen;

class UriFragmentRunnable implements Runnable {
    final URI uri;
    final DetailWebClient owner;

    UriFragmentRunnable(DetailWebClient owner, final URI uri) {
        this.owner = owner;
        this.uri = uri;
    }

    @Override
    public void run() {
        try {
            LibraryScreen.getInstance().fadeOutAndOpen(URLDecoder.decode(this.uri.getFragment(), "UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
    }
}
