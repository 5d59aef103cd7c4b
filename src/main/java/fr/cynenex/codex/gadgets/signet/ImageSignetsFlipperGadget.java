/*
 * Shows and hides the left and right bookmark indicator flippers in response to integer event
 * codes, gated by two SessionState flags: isLocked for the left side and isDirty for the right.
 * Each show or hide method checks its flag and, on a match, posts a runnable that changes the
 * flipper on the UI thread. The update methods read the flag and call whichever method of the pair
 * matches it. bindFlippers must run before any of those runnables, since leftFlipper and
 * rightFlipper stay null until it looks them up.
 */
package fr.cynenex.codex.gadgets.signet;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.gadgets.FlipperHideAnimationListener;
import fr.cynenex.codex.gadgets.FlipperObserver;

import java.util.Observable;

public class ImageSignetsFlipperGadget extends FlipperObserver {
	/**
	 * Package-private, like the animations and controllers below, so the flipper runnables in this
	 * package read them directly.
	 */
	ViewFlipper rightFlipper;
	ViewFlipper leftFlipper;
	Animation leftHideAnimation;
	Animation leftShowAnimation;
	Animation rightHideAnimation;
	Animation rightShowAnimation;
	FlipperHideAnimationListener leftController = null;
	FlipperHideAnimationListener rightController = null;

	public ImageSignetsFlipperGadget(ViewFlipper flipper, Activity host) {
		super(flipper, host);
		// Each side gets its own Animation objects from the same resources, so a listener set on
		// one side's animation does not fire for the other side.
		leftHideAnimation = AnimationUtils.loadAnimation(host,
				fr.cynenex.codex.AnimationRes.image_view_signets_animation_hide);
		leftShowAnimation = AnimationUtils.loadAnimation(host,
				fr.cynenex.codex.AnimationRes.image_view_signets_animation_show);
		rightHideAnimation = AnimationUtils.loadAnimation(host,
				fr.cynenex.codex.AnimationRes.image_view_signets_animation_hide);
		rightShowAnimation = AnimationUtils.loadAnimation(host,
				fr.cynenex.codex.AnimationRes.image_view_signets_animation_show);
	}

	/**
	 * Acts only while locked is true; ShowLeftFlipperRunnable sets it back to false, so repeat
	 * calls do nothing until the flag is set again.
	 */
	public void showLeftFlipper(Activity host) {
		if (SessionState.getInstance().isLocked() == true) {
			host.runOnUiThread(new ShowLeftFlipperRunnable(this));
		}
	}

	public void hideLeftFlipper(Activity host) {
		if (SessionState.getInstance().isLocked() == false) {
			host.runOnUiThread(new ShowFrontFlipperRunnable(this));
		}
	}

	/**
	 * The two branches cover both values of isLocked, so each call delegates exactly once, and the
	 * delegate checks the flag again.
	 */
	public void updateLeftFlipper(Activity host) {
		SessionState sessionState = SessionState.getInstance();
		if (sessionState.isLocked() == true)
			showLeftFlipper(host);
		else if (sessionState.isLocked() == false)
			hideLeftFlipper(host);
	}

	public ViewFlipper getLeftFlipper() {
		return leftFlipper;
	}

	public void bindFlippers(Activity host) {
		SessionState.getInstance().clearFlags();
		leftFlipper = (ViewFlipper) host
				.findViewById(fr.cynenex.codex.ViewIdRes.viewFlipperImageViewSignetsGauche);
		leftFlipper.setVisibility(View.INVISIBLE);
		rightFlipper = (ViewFlipper) host
				.findViewById(fr.cynenex.codex.ViewIdRes.viewFlipperImageViewSignetsDroite);
		rightFlipper.setVisibility(View.INVISIBLE);
		// On a later bind the existing controllers are pointed at the new views instead of being
		// replaced; testing leftController alone works because both controllers are created
		// together.
		if (leftController != null) {
			leftController.setFlipper(leftFlipper);
			rightController.setFlipper(rightFlipper);
		}
		else {
			leftController = new FlipperHideAnimationListener(leftFlipper);
			rightController = new FlipperHideAnimationListener(rightFlipper);
		}
	}
	public void showRightFlipper(Activity host) {
		if (SessionState.getInstance().isDirty() == true) {
			host.runOnUiThread(new HideFlipperRunnable(this));
		}
	}

	public void hideRightFlipper(Activity host) {
		if (SessionState.getInstance().isDirty() == false) {

			host.runOnUiThread(new ShowBackFlipperRunnable(this));
		}
	}

	public void updateRightFlipper(Activity host) {
		SessionState sessionState = SessionState.getInstance();
		if (sessionState.isDirty() == true)
			showRightFlipper(host);
		else if (sessionState.isDirty() == false)
			hideRightFlipper(host);
	}

	public ViewFlipper getRightFlipper() {
		return rightFlipper;
	}

	@Override
	public void update(Observable observable, Object data) {

		// Data must be an Integer. Codes 40 and 41 drive the right flipper, 37 and 38 the left,
		// and 36 and 39 re-evaluate the left and right sides from the flags; other codes are
		// ignored.
		Integer code = (Integer) data;

		if (code == EventCodes.EVENT_CODE_40) {
			showRightFlipper(getActivity());
		} else if (code == EventCodes.EVENT_CODE_41) {
			hideRightFlipper(getActivity());
		} else if (code == EventCodes.EVENT_CODE_37) {
			showLeftFlipper(getActivity());
		} else if (code == EventCodes.EVENT_CODE_38) {
			hideLeftFlipper(getActivity());
		} else if (code == EventCodes.EVENT_CODE_36) {
			updateLeftFlipper(getActivity());
		} else if (code == EventCodes.EVENT_CODE_39) {
			updateRightFlipper(getActivity());
		}
	}
}
