/*
 * Runnable that passes the scroll animator's target X, Y and zoom, plus its owner's current
 * translation, to applyTransform, then sets the animator's paused flag.
 */
package fr.cynenex.codex.gadgets.lecture;

class ReloadPageTask implements Runnable {

    final ScrollAnimator owner;

    ReloadPageTask(ScrollAnimator owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.owner.applyTransform(this.owner.targetX, this.owner.targetY, this.owner.targetZoom, this.owner.owner.translateX, this.owner.owner.translateY, false);
        this.owner.paused = true;
    }
}
