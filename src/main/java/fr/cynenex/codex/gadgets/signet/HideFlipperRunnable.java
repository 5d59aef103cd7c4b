/*
 * Runnable that returns the gadget's right flipper to its first child with its animations
 * reversed, so the hide animation plays on the incoming view, and clears the session's dirty flag.
 */
package fr.cynenex.codex.gadgets.signet;

import fr.cynenex.codex.SessionState;

class HideFlipperRunnable implements Runnable {

    final ImageSignetsFlipperGadget holder;

    HideFlipperRunnable(ImageSignetsFlipperGadget holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.rightFlipper.setInAnimation(this.holder.rightHideAnimation);
        // Registers the gadget's rightController as listener of the hide animation.
        this.holder.rightHideAnimation.setAnimationListener(this.holder.rightController);
        this.holder.rightFlipper.setOutAnimation(this.holder.rightShowAnimation);
        this.holder.rightFlipper.setDisplayedChild(0);
        SessionState.getInstance().setDirty(false);
    }
}
