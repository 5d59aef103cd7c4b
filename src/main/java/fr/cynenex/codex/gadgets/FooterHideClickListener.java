/*
 * Click listener that closes the popup on a GadgetViewController by making all seven of its
 * popup-related views invisible.
 */
package fr.cynenex.codex.gadgets;

import android.view.View;

class FooterHideClickListener implements View.OnClickListener {
    final GadgetViewController views;

    FooterHideClickListener(GadgetViewController views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        // INVISIBLE keeps each view's layout space; the popup container itself is hidden last,
        // after its contents.
        views.authenticationPopup.setVisibility(View.INVISIBLE);
        views.informationPopup.setVisibility(View.INVISIBLE);
        views.registerPopup.setVisibility(View.INVISIBLE);
        views.forgetPasswordPopup.setVisibility(View.INVISIBLE);
        views.closePopupButton.setVisibility(View.INVISIBLE);
        views.backgroundNonAction.setVisibility(View.INVISIBLE);
        views.popupLayout.setVisibility(View.INVISIBLE);
    }
}
