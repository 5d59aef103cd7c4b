package fr.cynenex.codex.gadgets.signet;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import fr.cynenex.codex.AnimationRes;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.gadgets.FlipperHideAnimationListener;
import fr.cynenex.codex.gadgets.FlipperObserver;

import java.util.Observable;

/**
 * Flipper showing / hiding bookmarks list
 */
public class SignetsFlipperGadget extends FlipperObserver {
	private Animation hideAnimation;
	private Animation showAnimation;
	/**
	 * This initialiser runs after the super constructor. bindFlipper later points the controller
	 * at the flipper found in the layout.
	 */
	private FlipperHideAnimationListener flipperController = new FlipperHideAnimationListener(
			getFlipper());

	/**
	 * Create the gadget
	 * 
	 * @param flipper
	 *            : View Flipper containing the gadget
	 * @param host
	 *            Activity used as host
	 */
	public SignetsFlipperGadget(ViewFlipper flipper, Activity host) {
		super(flipper, host);
		hideAnimation = AnimationUtils.loadAnimation(host,
				AnimationRes.signets_animation_hide);
		showAnimation = AnimationUtils.loadAnimation(host,
				AnimationRes.signets_animation_show);
		// The gadget starts hidden with the finished flag cleared, so the first toggle shows the
		// list.
		hide();
	}

	/**
	 * Hide the gadget
	 */
	public void hide() {
		SessionState sessionState = SessionState.getInstance();
		getFlipper().setVisibility(View.INVISIBLE);
		sessionState.finished = false;
		sessionState.muted = false;
	}
	/**
	 * Show the gadget
	 * @param host Activity used as host
	 */
	public void show(Activity host) {
		Log.d("Animation", "signets");
		getFlipper().setVisibility(View.VISIBLE);
		getFlipper().setInAnimation(showAnimation);
		getFlipper().setOutAnimation(hideAnimation);
		getFlipper().setDisplayedChild(0);
		SessionState.getInstance().setFinished(true);
	}
	/**
	 * Bind the gadget to the flipper in Activity view
	 * @param host Activity used as host
	 */
	public void bindFlipper(Activity host) {
		setFlipper((ViewFlipper) host.findViewById(ViewIdRes.viewFlipperSignets));
		flipperController.setFlipper(getFlipper());		
		// After rebinding, the new flipper stays visible only if the list was open, meaning the
		// finished flag is set.
		if (SessionState.getInstance().isFinished() != true)
			getFlipper().setVisibility(View.INVISIBLE);
	}

	/**
	 * Show or hide bookmarks' list
	 * @param host Activity used as host
	 */
	public void toggle(final Activity host) {
		// The finished flag tracks whether the list is shown. False shows it, and true hides it
		// with animation.
		if (SessionState.getInstance().isFinished() != true)
			show(host);
		else
			animatedHide(host);
	}
	/**
	 * Hide bookmarks' list with animation
	 * @param host Activity used as host
	 */
	public void animatedHide(Activity host) {
		getFlipper().setInAnimation(hideAnimation);
		// In and out animations are swapped relative to show, so the hide animation plays as the
		// child comes in. flipperController receives its callbacks.
		hideAnimation.setAnimationListener(flipperController);
		getFlipper().setOutAnimation(showAnimation);
		getFlipper().setDisplayedChild(0);
		SessionState.getInstance().setFinished(false);
	}

	/**
	 * React to observed events (toggling signets list)
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Data must be an Integer event code. Codes other than 3, 4 and 5 are ignored.
		Integer code = (Integer) data;

		if (code == EventCodes.EVENT_CODE_3) {
			toggle(getActivity());
		} else if (code == EventCodes.EVENT_CODE_4) {
			show(getActivity());
		} else if (code == EventCodes.EVENT_CODE_5) {
			animatedHide(getActivity());
		}
	}
}
