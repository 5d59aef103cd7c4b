/*
 * Click listener that hides the GadgetViewController popup by making its four panels, its close
 * button, its background and its layout invisible.
 */
package fr.cynenex.codex.gadgets;

import android.view.View;

class ToolbarHideClickListener implements View.OnClickListener {
    final GadgetViewController views;

    ToolbarHideClickListener(GadgetViewController views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        // The panels go first and popupLayout goes last; INVISIBLE leaves every view's layout
        // space in place.
        views.authenticationPopup.setVisibility(View.INVISIBLE);
        views.informationPopup.setVisibility(View.INVISIBLE);
        views.registerPopup.setVisibility(View.INVISIBLE);
        views.forgetPasswordPopup.setVisibility(View.INVISIBLE);
        views.closePopupButton.setVisibility(View.INVISIBLE);
        views.backgroundNonAction.setVisibility(View.INVISIBLE);
        views.popupLayout.setVisibility(View.INVISIBLE);
    }
}
