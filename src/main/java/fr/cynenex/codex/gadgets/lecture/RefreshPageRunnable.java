package fr.cynenex.codex.gadgets.lecture;

class RefreshPageRunnable implements Runnable {
	final ScrollAnimator owner;

	RefreshPageRunnable(ScrollAnimator owner) {
		this.owner = owner;
	}

	public void run() {
		// Reapplies the current scale, pivot and translation; the last argument is always false.
		owner.owner.applyTransform(owner.owner.appliedScale, owner.owner.pivot.x, owner.owner.pivot.y, owner.owner.translateX, owner.owner.translateY, false);
	}
}
