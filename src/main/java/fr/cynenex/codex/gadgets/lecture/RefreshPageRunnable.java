package fr.cynenex.codex.gadgets.lecture;

class RefreshPageRunnable implements Runnable {
	final ScrollAnimator owner;

	RefreshPageRunnable(ScrollAnimator owner) {
		this.owner = owner;
	}

	public void run() {
		// Refreshes with the right listener and the navigator's pair; the last argument is always
		// false.
		owner.owner.refreshPage(owner.owner.rightTouchListener, owner.owner.navigator.first, owner.owner.navigator.second, owner.owner.fixedAttached, owner.owner.annotationEnabled, false);
	}
}
