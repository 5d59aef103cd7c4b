/*
 * Click listener that resets the owning ReaderOverlay's popups: the about, background,
 * authentication, information, register and forget-password frames and both close images become
 * INVISIBLE.
 */
package fr.cynenex.codex.reader;

import android.view.View;

final class ResetPanelsListener implements View.OnClickListener {

    final ReaderOverlay owner;

    ResetPanelsListener(ReaderOverlay ownerReference) {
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

        // aboutShown is set false to match the hidden about frame; the clicked view itself is not
        // used.
        owner.aboutShown = false;
    }
}
