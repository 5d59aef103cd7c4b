/*
 * Each page is half the active layout's width, so page 3 at width 1000 scrolls to x 1500;
 * afterwards the pager snaps, measures and clears its animating and busy flags.
 */
package fr.cynenex.codex.gadgets.lecture;

/**
 * Centrage sur la page requise.
 */
class ScrollToPageRunnable implements Runnable {
    final ChapterPager owner;

    ScrollToPageRunnable(ChapterPager owner) {
        this.owner = owner;
    }

    public void run() {
        owner.scrollTarget = owner.currentPage * (owner.host.getActiveLayout().getWidth() / 2);
        owner.host.getActiveLayout().scrollTo(owner.scrollTarget, 0);
        owner.scrollToClosestAnchor();
        owner.measurePages();
        owner.animating = false;
        owner.busy = false;
    }
}
