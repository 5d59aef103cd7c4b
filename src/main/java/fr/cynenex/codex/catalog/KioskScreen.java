/*
 * Builds and rotates the kiosk screen, kept as one shared instance. open inflates the layout for
 * the current orientation and stores the matching layout index and width percent in SessionState.
 * setUpPanel then creates the GadgetViewController once, updates its gadgets for that index and
 * fades the root view in. When the animationBetweenView string resource reads "true", the root is
 * first dimmed to 0.2 alpha, so the 1000 ms fade starts from that value. onRotate rebuilds the
 * views for the new orientation and publishes it on the view channel. refresh, onRotate and
 * getPanel need open to have run, because only setUpPanel creates the panel.
 */
package fr.cynenex.codex.catalog;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import fr.cynenex.codex.AnimationRes;
import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.LayoutRes;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.GadgetViewController;

public class KioskScreen {

	/**
	 * Created on the first setUpPanel call and reused by every later open.
	 */
	private GadgetViewController panel;
	private static KioskScreen instance;
	/**
	 * Set together with shown at the end of open; nothing in this class clears either flag.
	 */
	public boolean entered = false;
	private boolean shown = false;
	/**
	 * Width percent read from the host activity, copied into SessionState.queueDepth on setup and
	 * rotation.
	 */
	private int savedPosition;
	/**
	 * Copied into SessionState.progressValue, and scrollY into scale, by setUpPanel and onRotate.
	 */
	private int scrollX;
	private int scrollY;
	private String title=null;

	/**
	 * Runs after open has inflated the layout: updateGadgets uses the selectedIndex open just set,
	 * and fadeInView looks up the root view in the current content.
	 */
	private void setUpPanel() {

		SessionState si = SessionState.getInstance();

		si.progressValue = this.scrollX;
		si.scale = this.scrollY;
		si.queueDepth = this.savedPosition;

		si.queueDepth = this.savedPosition;

		if (this.panel == null) {
			this.panel = new GadgetViewController(SessionState.getInstance().hostActivity);
		}

		this.panel.updateGadgets(si.selectedIndex);

		this.fadeInView();
	}

	/**
	 * Created lazily on first access; every later call returns that same object.
	 */
	public static KioskScreen getInstance() {
		if (instance == null) {
			instance = new KioskScreen();
		}
		return instance;
	}

	public void open() {
		CodexActivity h = SessionState.getInstance().hostActivity;

		h.overridePendingTransition(AnimationRes.fadein, AnimationRes.fadeout);

		Runtime rt = Runtime.getRuntime();

		long maxMemory = rt.maxMemory();

		this.savedPosition = h.getWidthPercent();
		SessionState si = SessionState.getInstance();

		// If the orientation is neither landscape nor portrait, no layout is set and selectedIndex
		// keeps its previous value.
		if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			h.setContentView(LayoutRes.kiosque_land);
			si.selectedIndex = SessionState.landscapeIndex;
		} else if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			h.setContentView(LayoutRes.kiosque_portrait);
			si.selectedIndex = SessionState.portraitIndex;
		}

		// Dims the root before setUpPanel calls fadeInView, so the fade from 0.2 to 1 starts at
		// the value already on screen.
		if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
			RelativeLayout l = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranKiosque);
			l.setAlpha(0.2f);
		}

		si.hostActivity = h;
		si.label = h.getPackageName();

		this.setUpPanel();

		this.shown = true;

		this.entered = true;
	}
	
	public String getTitle() {
		return title;
	}

	public void refresh() {
		// Dereferences the panel, so this works only after open.
		this.panel.getGadgetPresenter().refreshAllPublications();
	}

	public boolean isShown() {
		return shown;
	}

	/**
	 * Does nothing unless the flag resource is "true". runOnUiThread runs the starter at once when
	 * already on the UI thread, and otherwise posts it there.
	 */
	public void fadeInView() {

		if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
			RelativeLayout l3 = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranKiosque);

			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(l3, "alpha", 0.2f, 1f);
			fadeIn.setDuration(1000);

			SessionState.getInstance().hostActivity.runOnUiThread(new KioskFadeInStarter(this, fadeIn));
		}

	}

	public void onRotate() {

		CodexActivity h = SessionState.getInstance().hostActivity;

		// The old panel views are removed only when they were created, before setContentView
		// replaces the layout.
		if (this.panel.isViewCreated()) {
			this.panel.removeViews();
		}

		this.savedPosition = h.getWidthPercent();

		SessionState si = SessionState.getInstance();
		si.progressValue = this.scrollX;
		si.scale = this.scrollY;
		si.queueDepth = this.savedPosition;

		if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			si.selectedIndex = SessionState.landscapeIndex;

			h.setContentView(LayoutRes.kiosque_land);

			// fadeInView is called directly here because rotation does not pass through
			// setUpPanel.
			if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
				RelativeLayout l = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranKiosque);
				l.setAlpha(0.2f);

				this.fadeInView();
			}
			
			

			// View channel observers receive the landscape constant only after the new layout is
			// in place.
			EventHub.getInstance().viewChannel.publish(new Event<String>("", GadgetManager2.ORIENTATION_LANDSCAPE));
		} else if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			si.selectedIndex = SessionState.portraitIndex;

			h.setContentView(LayoutRes.kiosque_portrait);

			if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
				RelativeLayout l = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranKiosque);
				l.setAlpha(0.2f);
				this.fadeInView();
			}
			
		
			// Same as the landscape branch, with the portrait constant.
			EventHub.getInstance().viewChannel.publish(new Event<String>("", GadgetManager2.ORIENTATION_PORTRAIT));
		}
	}

	public void setTitle(String title) {
		this.title=title;
	}

	public GadgetViewController getPanel() {
		return panel;
	}
}
