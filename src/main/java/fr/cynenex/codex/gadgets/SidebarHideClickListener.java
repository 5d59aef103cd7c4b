/*
 * Click listener that closes the GadgetManager popup: the auth, information, register and forget
 * panels, the close button, the background layer and popupRoot all become invisible.
 */
package fr.cynenex.codex.gadgets;

import android.view.View;

class SidebarHideClickListener implements View.OnClickListener {
    final GadgetManager views;

    SidebarHideClickListener(GadgetManager views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        // INVISIBLE rather than GONE, so each view keeps its place in the layout.
        views.authPopup.setVisibility(View.INVISIBLE);
        views.informationPopup.setVisibility(View.INVISIBLE);
        views.registerPopup.setVisibility(View.INVISIBLE);
        views.forgetPopup.setVisibility(View.INVISIBLE);
        views.closeButton.setVisibility(View.INVISIBLE);
        views.backgroundLayer.setVisibility(View.INVISIBLE);
        views.popupRoot.setVisibility(View.INVISIBLE);
    }
}
