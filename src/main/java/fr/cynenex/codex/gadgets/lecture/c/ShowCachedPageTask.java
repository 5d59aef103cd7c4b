/*
 * UI-thread task that shows a cached page. It detaches the old active layout, scrolls the cached
 * views to the top and resets the page state. The cached view for pageIndex then becomes the
 * active layout and the lecture view and is added to the lecture container. Finally cacheReady()
 * is called in the page and event code 22 is published on the text channel.
 */
package fr.cynenex.codex.gadgets.lecture.c;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;

class ShowCachedPageTask implements Runnable {

	final PageCache cache;
	final int pageIndex;
	
	ShowCachedPageTask(PageCache cache, int pageIndex) {
		this.cache = cache;
        this.pageIndex = pageIndex;
	}
	
	public void run() {
		this.cache.detachFromParent();
        this.cache.resetScroll();
		GadgetManager2 manager = SessionState.getInstance().streamTracker.getPanel();
        LectureController controller = manager.getLectureController();
        controller.getPageState().resetCurrentPage();
        controller.getPageState().resetState();

		// If pageIndex is not in the cache, get returns null and the calls that follow receive
		// null.
		PageWebView copy = this.cache.pages.get(this.pageIndex);
		controller.setActiveLayout(copy);
		manager.setLectureView(copy);
		manager.getLecture().addView(copy);
            copy.loadUrl("javascript:cacheReady()");
		
		Event evt = new Event("", EventCodes.EVENT_CODE_22);
        EventHub.getInstance().textChannel.publish(evt);
	}
}
