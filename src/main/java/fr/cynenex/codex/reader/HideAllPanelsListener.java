/*
 * On any click, hides the about, background, authentication, information, register and
 * forget-password frames and both close-popup images of the owning ReaderOverlay.
 */
package fr.cynenex.codex.reader;

import android.view.View;

final class HideAllPanelsListener implements View.OnClickListener {
    final ReaderOverlay owner;

    HideAllPanelsListener(ReaderOverlay ownerReference) {
        owner = ownerReference;
    }

    @Override
    public void onClick(View view) {
        owner.aboutFrame.setVisibility(View.INVISIBLE);
        owner.closePopupImage.setVisibility(View.INVISIBLE);
        owner.closePopupAboutImage.setVisibility(View.INVISIBLE);
        owner.backgroundFrame.setVisibility(View.INVISIBLE);
        owner.authentificationFrame.setVisibility(View.INVISIBLE);
        owner.informationFrame.setVisibility(View.INVISIBLE);
        owner.registerFrame.setVisibility(View.INVISIBLE);
        owner.forgetPasswordFrame.setVisibility(View.INVISIBLE);

        // The clicked view is ignored; aboutShown goes false because the about frame is no longer
        // visible.
        owner.aboutShown = false;
    }
}
