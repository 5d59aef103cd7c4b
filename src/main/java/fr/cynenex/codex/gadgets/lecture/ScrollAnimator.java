package fr.cynenex.codex.gadgets.lecture;

/**
 * Animation du défilement puis du zoom d'une page.
 */
public class ScrollAnimator implements Runnable {
    /** Contrôleur de zoom de page. */
    final PageZoomController owner;

    boolean paused;

    /** Zoom cible. */
    float targetX;

    /** Pivot X cible. */
    float targetY;

    /** Pivot Y cible. */
    float targetZoom;

    /** Position finale X. */
    double endX;

    /** Position finale Y. */
    double endY;

    /** Progression du défilement. */
    private float progress;

    /** Progression du zoom. */
    private float stepProgress;

    /** Délai entre chaque pas. */
    private int stepDelay;

    /** Indique l'exécution en cours. */
    private boolean running;

    /**
     * Construit l'animation.
     *
     * @param pageWebView contrôleur de zoom
     * @param zoomTargetX facteur de zoom cible
     * @param pivotX      pivot X
     * @param pivotY      pivot Y
     * @param endX        position finale X
     * @param endY        position finale Y
     * @param delayMs     délai entre chaque pas en ms
     */
    public ScrollAnimator(PageZoomController pageWebView, float zoomTargetX, float pivotX, float pivotY, double endX, double endY, int delayMs) {
        this.owner = pageWebView;
        this.progress = 0;
        this.stepProgress = 0;
        this.running = false;
        this.paused = false;
        this.targetX = zoomTargetX;
        this.targetY = pivotX;
        this.targetZoom = pivotY;
        this.endX = endX;
        this.endY = endY;
        this.stepDelay = delayMs;
    }

    /**
     * Anime les coordonnées de défilement.
     */
    public void animateTo() {
        while (progress <= 1) {
            double newX = owner.translateX + (endX - owner.translateX) * progress;
            double newY = owner.translateY + (endY - owner.translateY) * progress;
            owner.host.getActivity().runOnUiThread(new DispatchTouchTask(this, newX, newY));

            try {
                Thread.currentThread();
                Thread.sleep(stepDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            progress += 0.05;
        }
        owner.translateX = endX;
        owner.translateY = endY;
        owner.host.getActivity().runOnUiThread(new ScrollCompleteTask(this));
    }

    /**
     * Anime le niveau de zoom.
     */
    public void animateZoom() {
        while (stepProgress <= 1) {
            float newScale = owner.appliedScale + (targetX - owner.appliedScale) * stepProgress;
            float newPivotX = owner.pivot.x + (targetY - owner.pivot.x) * stepProgress;
            float newPivotY = owner.pivot.y + (targetZoom - owner.pivot.y) * stepProgress;
            owner.host.getActivity().runOnUiThread(new ZoomRunnable(this, newScale, newPivotX, newPivotY));
            try {
                Thread.currentThread();
                Thread.sleep(stepDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            stepProgress += 0.05;
        }
        owner.zoomScale = targetX;
        owner.appliedScale = targetX;
        owner.pivot.set(targetY, targetZoom);
        owner.host.getActivity().runOnUiThread(new ReloadPageTask(this));
    }

    @Override
    public void run() {
        running = true;
        animateTo();
        try {
            Thread.currentThread();
            Thread.sleep(stepDelay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        animateZoom();
        owner.host.getActivity().runOnUiThread(new RefreshPageRunnable(this));
    }
}
