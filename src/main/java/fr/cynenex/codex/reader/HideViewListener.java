/*
 * Click listener that hides only the clicked view, keeping its layout space; onClick does not use
 * the stored ReaderOverlay.
 */
package fr.cynenex.codex.reader;

import android.view.View;

final class HideViewListener implements View.OnClickListener {
    final ReaderOverlay owner;

    HideViewListener(ReaderOverlay ownerReference) {
        owner = ownerReference;
    }

    @Override
    public void onClick(View view) {
        view.setVisibility(View.INVISIBLE);
    }
}
