package fr.cynenex.codex.gadgets.lecture;

class ZoomRunnable implements Runnable
{
    final ScrollAnimator owner;

    final float offsetX;
    final float offsetY;
    final float scale;

    ZoomRunnable(ScrollAnimator scrollAnimator, float f, float f2, float f3) {
        owner = scrollAnimator;
        offsetX = f;
        offsetY = f2;
        scale = f3;
    }

    /**
     * translateX and translateY are read when the runnable runs, not when it is created.
     */
    public void run() {
        owner.owner.applyTransform(offsetX, offsetY, scale, owner.owner.translateX, owner.owner.translateY, false);
    }
}
