/*
 * Runnable that makes the right flipper visible, sets show as its in-animation and hide as its
 * out-animation, returns it to its first child and marks the session dirty, which
 * HideFlipperRunnable clears again.
 */
package fr.cynenex.codex.gadgets.signet;

import android.view.View;

import fr.cynenex.codex.SessionState;

class ShowBackFlipperRunnable implements Runnable {

    final ImageSignetsFlipperGadget holder;

    ShowBackFlipperRunnable(ImageSignetsFlipperGadget holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.rightFlipper.setVisibility(View.VISIBLE);
        this.holder.rightFlipper.setInAnimation(this.holder.rightShowAnimation);
        this.holder.rightFlipper.setOutAnimation(this.holder.rightHideAnimation);
        this.holder.rightFlipper.setDisplayedChild(0);
        SessionState.getInstance().setDirty(true);
    }
}
