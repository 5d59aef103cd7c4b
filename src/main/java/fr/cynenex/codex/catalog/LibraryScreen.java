/*
 * Builds, rotates and leaves the library screen, kept as one shared instance. onCreate inflates
 * the layout for the current orientation and stores the matching layout index and width percent in
 * SessionState. It then registers a new ProgressIndicator with SessionState and the view channel.
 * Finally setUpPanel creates the GadgetManager once, updates its gadgets and fades in.
 * fadeOutAndOpen fades the root from 1 to 0.2; when that animation ends, FadeOutEndListener marks
 * the host activity resumed and downloads the named file. onRotate, refresh and reloadItems need
 * onCreate to have run, because only setUpPanel creates the panel.
 */
package fr.cynenex.codex.catalog;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import fr.cynenex.codex.AnimationRes;
import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.LayoutRes;
import fr.cynenex.codex.ProgressIndicator;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager;
import fr.cynenex.codex.gadgets.GadgetManager2;

public class LibraryScreen {

	private GadgetManager panel;
	private static LibraryScreen instance;
	private boolean shown = false;
	private int savedPosition;
	public boolean needsReload = false;

	private void setUpPanel() {

		SessionState si = SessionState.getInstance();

		si.queueDepth = this.savedPosition;

		si.queueDepth = this.savedPosition;
		// The GadgetManager is built on the first call and reused afterwards.
		if (this.panel == null) {
			this.panel = new GadgetManager(SessionState.getInstance().hostActivity);
		}

		// Uses the layout index onCreate stored for the current orientation.
		this.panel.updateGadgets(si.selectedIndex);

		this.fadeInView();
	}

	public static LibraryScreen getInstance() {
		if (instance == null) {
			instance = new LibraryScreen();
		}
		return instance;
	}

	/**
	 * Unlike fadeInView, this ignores the animationBetweenView flag. The download starts from the
	 * listener's onAnimationEnd, not here, so it waits for the 1000 ms fade.
	 */
	public void fadeOutAndOpen(final String fileNameToOpen) {

		RelativeLayout l2 = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranBibliotheque);
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(l2, "alpha", 1f, 0.2f);
		fadeOut.setDuration(1000);
		fadeOut.addListener(new FadeOutEndListener(this, fileNameToOpen));

		SessionState.getInstance().hostActivity.runOnUiThread(new LibraryFadeOutStarter(this, fadeOut));
	}

	/**
	 * Both refresh and reloadItems delegate to the popup presenter and need the panel created by
	 * onCreate.
	 */
	public void refresh() {
		this.panel.getPopupPresenter().updateAllPublications();
	}

	public boolean isShown() {
		return shown;
	}

	public void fadeInView() {

		if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
			RelativeLayout l3 = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranBibliotheque);

			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(l3, "alpha", 0.2f, 1f);
			fadeIn.setDuration(1000);

			SessionState.getInstance().hostActivity.runOnUiThread(new LibraryFadeInStarter(this, fadeIn));

		}

	}

	public GadgetManager getPanel() {
		return panel;
	}

	public void reloadItems() {
		this.panel.getPopupPresenter().reset();
	}

	public void onRotate() {

		CodexActivity h = SessionState.getInstance().hostActivity;

		// Old views are detached before setContentView swaps in the new layout.
		if (this.panel.hasTitlePanel()) {
			this.panel.detachViews();
		}

		this.savedPosition = h.getWidthPercent();

		SessionState si = SessionState.getInstance();
		si.queueDepth = this.savedPosition;

		if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			si.selectedIndex = SessionState.landscapeIndex;
			h.setContentView(LayoutRes.bibliotheque_land);
			// Called after setContentView, so it binds against the newly inflated layout rather
			// than the discarded one.
			this.panel.bindPopupViews();

			// Dims the new layout and fades it in directly, since rotation does not go through
			// setUpPanel.
			if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
				RelativeLayout l = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranBibliotheque);
				l.setAlpha(0.2f);
				this.fadeInView();
			}

			EventHub.getInstance().viewChannel.publish(new Event<String>("", GadgetManager2.ORIENTATION_LANDSCAPE));
		} else if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			si.selectedIndex = SessionState.portraitIndex;
			h.setContentView(LayoutRes.bibliotheque_portrait);
			this.panel.bindPopupViews();

			if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
				RelativeLayout l = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranBibliotheque);
				l.setAlpha(0.2f);
				this.fadeInView();
			}

			// Observers learn the new orientation only after the layout and popup views are
			// rebuilt.
			EventHub.getInstance().viewChannel.publish(new Event<String>("", GadgetManager2.ORIENTATION_PORTRAIT));
		}

	}

	/**
	 * Unlike KioskScreen.open, this also sets up progress reporting: the new ProgressIndicator is
	 * stored in SessionState and observes the view channel.
	 */
	public void onCreate() {

		CodexActivity h = SessionState.getInstance().hostActivity;

		h.overridePendingTransition(AnimationRes.fadein, AnimationRes.fadeout);

		Runtime rt = Runtime.getRuntime();

		long maxMemory = rt.maxMemory();

		this.savedPosition = h.getWidthPercent();
		SessionState si = SessionState.getInstance();

		// With an orientation that is neither landscape nor portrait, no layout is set and
		// selectedIndex is left as it was.
		if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			h.setContentView(LayoutRes.bibliotheque_land);
			si.selectedIndex = SessionState.landscapeIndex;
		} else if (h.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			h.setContentView(LayoutRes.bibliotheque_portrait);
			si.selectedIndex = SessionState.portraitIndex;
		}

		// Dims the root before setUpPanel's fade, so the 0.2 to 1 animation starts from the value
		// on screen.
		if (SessionState.getInstance().hostActivity.getString(StringRes.animationBetweenView).compareTo("true") == 0) {
			RelativeLayout l = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranBibliotheque);
			l.setAlpha(0.2f);
		}

		si.hostActivity = h;
		si.label = h.getPackageName();
		ProgressIndicator s = new ProgressIndicator(h);
		si.setProgressHelper(s);

		EventHub.getInstance().viewChannel.addObserver(s);

		this.setUpPanel();

		shown = true;
	}

}
