/*
 * Runnable that does for the left flipper what ShowBackFlipperRunnable does for the right one,
 * making it visible, setting show and hide animations and returning it to its first child, but
 * sets the session's locked flag instead of dirty.
 */
package fr.cynenex.codex.gadgets.signet;

import android.view.View;

import fr.cynenex.codex.SessionState;

class ShowFrontFlipperRunnable implements Runnable {

    final ImageSignetsFlipperGadget holder;

    ShowFrontFlipperRunnable(ImageSignetsFlipperGadget holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.leftFlipper.setVisibility(View.VISIBLE);
        this.holder.leftFlipper.setInAnimation(this.holder.leftShowAnimation);
        this.holder.leftFlipper.setOutAnimation(this.holder.leftHideAnimation);
        this.holder.leftFlipper.setDisplayedChild(0);
        SessionState.getInstance().setLocked(true);
    }
}
