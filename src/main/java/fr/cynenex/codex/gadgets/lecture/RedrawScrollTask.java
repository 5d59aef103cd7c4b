/*
 * Runnable that makes both the left and right page web views of the zoom controller's host redraw,
 * without leaving either at a different scroll offset.
 */
package fr.cynenex.codex.gadgets.lecture;

import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;

/**
 * Force le redessin des deux pages par un défilement d'un pixel aller-retour.
 */
class RedrawScrollTask implements Runnable {

    final PageZoomController owner;

    RedrawScrollTask(PageZoomController owner) {
        this.owner = owner;
    }

    public void run() {
        PageWebView p1 = owner.host.getLeftWebView();
        PageWebView p2 = owner.host.getRightWebView();

        // Each view is scrolled one pixel down and straight back to its saved offset, so its
        // visible position is unchanged while a scroll change still occurs.
        int scrollY = p1.getScrollY();
        p1.scrollTo(p1.getScrollX(), p1.getScrollY() + 1);
        p1.scrollTo(p1.getScrollX(), scrollY);
        scrollY = p2.getScrollY();
        p2.scrollTo(p2.getScrollX(), p2.getScrollY() + 1);
        p2.scrollTo(p2.getScrollX(), scrollY);

        // The drawing cache is then enabled, the drawable state refreshed and each view
        // invalidated, so a fresh draw is scheduled.
        p1.setDrawingCacheEnabled(true);
        p1.refreshDrawableState();
        p1.invalidate();
        p2.setDrawingCacheEnabled(true);
        p2.refreshDrawableState();
        p2.invalidate();
    }
}
