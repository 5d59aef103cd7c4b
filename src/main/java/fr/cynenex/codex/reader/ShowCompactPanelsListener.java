/*
 * On any click, shows the about frame, closePopupImage and background of the owning ReaderOverlay,
 * hides the authentication, information, register and forget-password frames, and sets aboutShown
 * to true.
 */
package fr.cynenex.codex.reader;

import android.view.View;

final class ShowCompactPanelsListener implements View.OnClickListener {

    final ReaderOverlay owner;

    ShowCompactPanelsListener(ReaderOverlay ownerReference) {
        owner = ownerReference;
    }

    @Override
    public void onClick(View view) {
        // closePopupAboutImage is left in whatever state it had.
        owner.aboutFrame.setVisibility(View.VISIBLE);
        owner.closePopupImage.setVisibility(View.VISIBLE);
        owner.backgroundFrame.setVisibility(View.VISIBLE);
        owner.authentificationFrame.setVisibility(View.INVISIBLE);
        owner.informationFrame.setVisibility(View.INVISIBLE);
        owner.registerFrame.setVisibility(View.INVISIBLE);
        owner.forgetPasswordFrame.setVisibility(View.INVISIBLE);

        owner.aboutShown = true;
    }
}
