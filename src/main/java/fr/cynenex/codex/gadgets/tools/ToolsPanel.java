/*
 * Shows and hides the tools flipper with paired animations and mirrors its state in the session's
 * hidden flag. Here that flag is set true while the panel is shown and false once it is hidden.
 * Integer codes from an observed channel choose the action: EVENT_CODE_1 shows, EVENT_CODE_2 hides
 * and EVENT_CODE_0 toggles through restoreState. attachView rebinds the panel to a freshly found
 * flipper view.
 */
package fr.cynenex.codex.gadgets.tools;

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

public class ToolsPanel extends FlipperObserver {

	private Animation showAnimation;
	private Animation hideAnimation;
	private FlipperHideAnimationListener flipperListener;
	
	public ToolsPanel(ViewFlipper flipper, Activity activity) {
		super(flipper, activity);
		this.flipperListener = new FlipperHideAnimationListener(getFlipper());
		// Loaded once and reused; showPanel and hidePanel swap them between the in and out roles.
		this.hideAnimation = AnimationUtils.loadAnimation(activity, AnimationRes.outils_animation_hide);
		this.showAnimation = AnimationUtils.loadAnimation(activity, AnimationRes.outils_animation_show);
		applyOpenState();
	}

	public void applyOpenState() {
		SessionState session = SessionState.getInstance();
		String open = getActivity().getString(StringRes.outilsOuvert);
		// The outilsOuvert resource sets the starting state: "true" makes the flipper visible and
		// the flag true, and any other value hides it and sets the flag false.
		if(open.compareTo("true") != 0) {
			getFlipper().setVisibility(View.INVISIBLE);
			session.hidden = false;
		}
		else {
			getFlipper().setVisibility(View.VISIBLE);
			session.hidden = true;
		}
	}

	public void showPanel(Activity activity) {
		getFlipper().setVisibility(View.VISIBLE);
		getFlipper().setInAnimation(showAnimation);
		getFlipper().setOutAnimation(hideAnimation);
		getFlipper().setDisplayedChild(0);
		/* Transmettre l'état à la session */
		SessionState.getInstance().setHidden(true);
	}

	public void attachView(Activity activity) {
		setFlipper((ViewFlipper) activity.findViewById(ViewIdRes.viewFlipperOutils));
		// Keeps the hide listener pointed at the same flipper view as this panel.
		flipperListener.setFlipper(getFlipper());
		if(!SessionState.getInstance().isHidden()) {
			getFlipper().setVisibility(View.INVISIBLE);
		}
	}

	public void restoreState(Activity activity) {
		SessionState session = SessionState.getInstance();
		// Works as a toggle: a false flag shows the panel and a true flag hides it, and each call
		// flips the flag.
		if(!session.isHidden()) {
			if(!session.isHidden()){
				showPanel(activity);
			}
		}
		else {
			hidePanel(activity);
		}
	}

	public void hidePanel(Activity activity) {
		getFlipper().setInAnimation(hideAnimation);
		// The listener is attached to the hide animation on every call, before the flipper
		// switches child.
		hideAnimation.setAnimationListener(flipperListener);
		getFlipper().setOutAnimation(showAnimation);
		getFlipper().setDisplayedChild(0);
		/* Transmettre l'état à la session */
		SessionState.getInstance().setHidden(false);
	}
	
	@Override
	public void update(Observable o, Object data) {
		// data must be an Integer; codes other than the three below leave the panel unchanged.
		Integer code = (Integer)data;
		 if(code == EventCodes.EVENT_CODE_1) {
			 showPanel(getActivity());
		 } else if(code == EventCodes.EVENT_CODE_2) {
			 hidePanel(getActivity());
		 } else if(code == EventCodes.EVENT_CODE_0) {
			 restoreState(getActivity());
		 }
	}

}
