/*
 * Shows the publication detail popup; PublicationDetailController.showPopup posts it to the UI
 * thread. The panel views are reset for the current selectedIndex first, then the background and
 * popup layout are made visible.
 */
package fr.cynenex.codex.gadgets.kiosque;

import android.view.View;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.catalog.KioskScreen;

/**
 * Classe représentant une tache à effectuer lorsqu'on demande l'affichage d'une popup.
 */
class ShowPopupRunnable implements Runnable {
	
	final PublicationDetailController owner;
	
	ShowPopupRunnable(PublicationDetailController controller) {
		owner = controller;
	}

	@Override
	public void run() {
		KioskScreen.getInstance().getPanel().resetViews(SessionState.getInstance().selectedIndex);
		KioskScreen.getInstance().getPanel().getBackgroundView().setVisibility(View.VISIBLE);
		KioskScreen.getInstance().getPanel().getPopupLayout().setVisibility(View.VISIBLE);
		// Raised above its sibling views so the popup is drawn on top of them.
		KioskScreen.getInstance().getPanel().getPopupLayout().bringToFront();
	}
	
}
