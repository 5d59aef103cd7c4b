/*
 * Shows the library panel's popup on the thread that runs it. It binds the popup views, makes the
 * background layer and the popup root visible, then raises the popup root. Each step fetches the
 * panel again from LibraryScreen.getInstance().
 */
package fr.cynenex.codex.gadgets.bibliotheque;

import android.view.View;

import fr.cynenex.codex.catalog.LibraryScreen;

class ShowToolbarRunnable implements Runnable {
    final BibliothequeDetailController owner;

    ShowToolbarRunnable(final BibliothequeDetailController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LibraryScreen.getInstance().getPanel().bindPopupViews();
        LibraryScreen.getInstance().getPanel().getBackgroundLayer().setVisibility(View.VISIBLE);
        LibraryScreen.getInstance().getPanel().getPopupRoot().setVisibility(View.VISIBLE);
        // Raised last so the popup draws above sibling views.
        LibraryScreen.getInstance().getPanel().getPopupRoot().bringToFront();
    }
}
