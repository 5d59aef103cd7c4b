/*
 * Click listener that hides the GadgetManager popup by setting its four panels, its close button,
 * its background layer and its root to INVISIBLE.
 */
package fr.cynenex.codex.gadgets;

import android.view.View;

class MenuHideClickListener implements View.OnClickListener {
    final GadgetManager views;

    MenuHideClickListener(GadgetManager views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        // The views keep their layout space, and popupRoot is hidden last.
        views.authPopup.setVisibility(View.INVISIBLE);
        views.informationPopup.setVisibility(View.INVISIBLE);
        views.registerPopup.setVisibility(View.INVISIBLE);
        views.forgetPopup.setVisibility(View.INVISIBLE);
        views.closeButton.setVisibility(View.INVISIBLE);
        views.backgroundLayer.setVisibility(View.INVISIBLE);
        views.popupRoot.setVisibility(View.INVISIBLE);
    }
}
