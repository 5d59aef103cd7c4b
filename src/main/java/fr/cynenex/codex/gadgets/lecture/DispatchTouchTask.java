/*
 * Runnable that calls applyTransform on the scroll animator's owner with that owner's current
 * scale and pivot, passing the touch point captured at construction as the fourth and fifth
 * arguments.
 */
package fr.cynenex.codex.gadgets.lecture;

class DispatchTouchTask implements Runnable {

    final ScrollAnimator owner;

    final double touchY;

    final double touchX;

    DispatchTouchTask(ScrollAnimator owner, double touchX, double touchY) {
        this.owner = owner;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    public void run() {
        this.owner.owner.applyTransform(this.owner.owner.appliedScale, this.owner.owner.pivot.x, this.owner.owner.pivot.y, this.touchX, this.touchY, false);
    }
}
