/*
 * Click handler that hides every overlay frame and both close images on the ReaderOverlay it was
 * built with, whatever view was clicked, and clears the overlay's aboutShown flag.
 */
package fr.cynenex.codex.reader;

import android.view.View;

final class ClosePanelsListener implements View.OnClickListener {
    final ReaderOverlay owner;

    ClosePanelsListener(ReaderOverlay ownerReference) {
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

        // Cleared after the frames are hidden, so the flag matches the now invisible about frame.
        owner.aboutShown = false;
    }
}
