/*
 * Runnable that hands its rectangle to FixedLayoutPositioner.layoutAnnotationViews when run.
 */
package fr.cynenex.codex.gadgets.lecture.fixedLayout;

import android.graphics.RectF;

class RectTask implements Runnable {
    final RectF rect;

    RectTask(RectF rect) {
        this.rect = rect;
    }

    @Override
    public void run() {
        FixedLayoutPositioner.layoutAnnotationViews(rect);
    }
}
