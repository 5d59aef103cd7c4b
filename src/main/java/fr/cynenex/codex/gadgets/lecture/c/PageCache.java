/*
 * Holds PageWebView instances keyed by page index, behind a lazily created shared instance, and
 * swaps a cached view into the lecture layout. preload posts a ShowCachedPageTask to the host
 * activity's UI thread. That task calls detachFromParent and resetScroll, then reads the pages map
 * directly. The constructor is public, so other instances can exist beside the shared one.
 */
package fr.cynenex.codex.gadgets.lecture.c;

import android.view.ViewGroup;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;

import java.util.HashMap;
import java.util.Map;

public class PageCache {

    HashMap<Integer, PageWebView> pages;
    private static PageCache instance;
    private int currentIndex;
    private int lastIndex;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static PageCache getInstance() {
        if (instance == null) {
            instance = new PageCache();
        }

        return instance;
    }

    public PageCache() {
        this.pages = new HashMap<Integer, PageWebView>();
        this.currentIndex = 0;
        this.lastIndex = 0;
    }

    public boolean containsPage(int i) {
        return this.pages.containsKey(i);
    }

    final void resetScroll() {

        // Every cached view goes back to its top-left scroll position, so a reused page never
        // opens at an old offset.
        for (Map.Entry<Integer, PageWebView> item : pages.entrySet()) {
            PageWebView view = item.getValue();
            view.scrollTo(0, 0);
        }
    }
    public void detachFromParent() {
        // The controller's current active layout is removed from whatever parent holds it, so it
        // can be replaced. A layout with no parent is left untouched.
        LectureController controller = SessionState.getInstance().streamTracker.getPanel().getLectureController();
        ViewGroup parent = (ViewGroup)controller.getActiveLayout().getParent();

        if (parent != null) {
            parent.removeView(controller.getActiveLayout());
        }
    }

	
	public void preload(int page) {
		// View changes must happen on the UI thread, hence the post through the host activity. The
		// page index is not checked against the cache here.
		ShowCachedPageTask task = new ShowCachedPageTask(this, page);
        SessionState.getInstance().hostActivity.runOnUiThread(task);
	}
}
