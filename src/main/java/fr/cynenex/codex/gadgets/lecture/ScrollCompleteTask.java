/*
 * Ends the scroll phase of ScrollAnimator by applying the transform at the current scale and
 * pivot, with the final endX and endY.
 */
package fr.cynenex.codex.gadgets.lecture;

/**
 * Applique la transformation une fois le défilement terminé.
 */
class ScrollCompleteTask implements Runnable {
    final ScrollAnimator owner;

    @Override
    public void run() {
        owner.owner.applyTransform(owner.owner.appliedScale, owner.owner.pivot.x, owner.owner.pivot.y, owner.endX, owner.endY, false);
    }

    ScrollCompleteTask(ScrollAnimator f) {
        this.owner = f;
    }
}
