/*
 * Shows and hides the table of contents flipper with slide animations and keeps its open state in
 * SessionState's stopped flag. show sets that flag, hide clears it, and toggle reads it to choose
 * between them. update maps the TOGGLE_TOC, HIDE_TOC and SHOW_TOC codes to these calls, and
 * bindView reattaches the gadget to a flipper found in an activity's layout.
 */
package fr.cynenex.codex.gadgets.sommaire;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import fr.cynenex.codex.AnimationRes;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.gadgets.FlipperHideAnimationListener;
import fr.cynenex.codex.gadgets.FlipperObserver;

import java.util.Observable;

/**
 * This gadgets manages the display of the table of contents flipper view. The
 * observer pattern is used to receive updates from the activity. The activity
 * is linked to the gadget using SommaireFlipper.bindView();
 */
public class SommaireFlipper extends FlipperObserver{

	/**
	 * Attached to hideAnimation by hide and pointed at the current flipper by bindView.
	 */
	private FlipperHideAnimationListener visibilityListener;
	private Animation hideAnimation;
	private Animation showAnimation;

	public SommaireFlipper(ViewFlipper flipper,Activity activity) {
		super(flipper,activity);
		visibilityListener = new FlipperHideAnimationListener(getFlipper());

		hideAnimation = AnimationUtils.loadAnimation(activity,
				AnimationRes.sommaire_animation_hide);
		showAnimation = AnimationUtils.loadAnimation(activity,
				AnimationRes.sommaire_animation_show);
		this.applyVisibility();
	}
	/**
	 * The flipper is visible only when the afficherTOC string is "true" and the host activity is
	 * ready. stopped and paused are set to match, so a later toggle starts from the right state.
	 */
	public void applyVisibility(){
		SessionState state = SessionState.getInstance();
		if (getActivity().getString(StringRes.afficherTOC).compareTo("true")==0
				&& state.hostActivity.ready)
		{
			getFlipper().setVisibility(View.VISIBLE);
			state.stopped = true;
			state.paused = true;
		}
		else {
			getFlipper().setVisibility(View.INVISIBLE);
			state.stopped = false;
			state.paused = false;
		}
			
	}
	public void show(Activity activity) {
		getFlipper().setVisibility(View.VISIBLE);
		getFlipper().setInAnimation(showAnimation);
		getFlipper().setOutAnimation(hideAnimation);
		getFlipper().setDisplayedChild(0);
		SessionState.getInstance().setStopped(true);
	}

	public void bindView(Activity activity) {
		this.setFlipper((ViewFlipper) activity.findViewById(ViewIdRes.viewFlipperSommaire));
		visibilityListener.setFlipper(getFlipper());
		// A TOC recorded as closed stays invisible in the newly bound view.
		if (!SessionState.getInstance().isStopped())
			getFlipper().setVisibility(View.INVISIBLE);
	}

	public void toggle(Activity activity) {
		SessionState state = SessionState.getInstance();
		if (!state.isStopped())
		{
			if (!state.isStopped())
				show(activity);
		}
		else 
		{
			hide(activity);
		}
	}

	/**
	 * This method never makes the flipper invisible itself; that is left to visibilityListener,
	 * which is attached to hideAnimation here.
	 */
	public void hide(Activity activity) {
		getFlipper().setInAnimation(hideAnimation);
		hideAnimation.setAnimationListener(visibilityListener);
		getFlipper().setOutAnimation(showAnimation);
		getFlipper().setDisplayedChild(0);
		SessionState.getInstance().setStopped(false);
	}
	@Override
	public void update(Observable arg0, Object arg1) {
		// arg1 must be an Integer; any other type throws ClassCastException.
		Integer state = (Integer) arg1;
		if (state == EventCodes.TOGGLE_TOC)
		{
			toggle(this.getActivity());
		}
		else if (state == EventCodes.HIDE_TOC)
		{
			hide(this.getActivity());
		}
		else if (state == EventCodes.SHOW_TOC)
		{
			show(this.getActivity());
		}
	}
}
