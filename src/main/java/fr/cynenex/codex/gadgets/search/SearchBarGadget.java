package fr.cynenex.codex.gadgets.search;

import android.app.Activity;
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
 * The Class SearchBarGadget shows or hides the search bar.
 */
public class SearchBarGadget extends FlipperObserver{

	private Animation hideAnimation;
	private Animation showAnimation;

	/**
	 * The listener starts with the flipper held when fields are initialised; bindView points it at
	 * the flipper it looks up again, so hide acts on the current view.
	 */
	private FlipperHideAnimationListener flipListener = new FlipperHideAnimationListener(getFlipper());

	/**
	 * Instantiates a new search bar gadget.
	 *
	 * @param flipper
	 *            the flipper
	 * @param activity
	 *            the activity
	 */
	public SearchBarGadget(ViewFlipper flipper, Activity activity) {
		super(flipper, activity);

		hideAnimation = AnimationUtils.loadAnimation(activity, AnimationRes.recherche_animation_hide);
		showAnimation = AnimationUtils.loadAnimation(activity, AnimationRes.recherche_animation_show);

		// A new gadget always starts with the bar hidden and the session loading and repeating
		// flags cleared.
		reset();
	}

	/**
	 * Reset.
	 */
	public void reset()	{
		SessionState session = SessionState.getInstance();

		getFlipper().setVisibility(View.INVISIBLE);
		session.loading = false;
		session.repeating = false;
	}

	/**
	 * Show.
	 *
	 * @param activity
	 *            the activity
	 */
	
	public void show(Activity activity){
		getFlipper().setVisibility(View.VISIBLE);
		getFlipper().setInAnimation(showAnimation);
		getFlipper().setOutAnimation(hideAnimation);
		getFlipper().setDisplayedChild(0);
		SessionState.getInstance().setLoading(true);
	}

	/**
	 * Bind view.
	 *
	 * @param activity
	 *            the activity
	 */
	public void bindView(Activity activity) {
		setFlipper((ViewFlipper) activity.findViewById(ViewIdRes.viewFlipperRecherche));
		flipListener.setFlipper(getFlipper());

		// The session loading flag doubles as "bar open": show sets it and hide clears it, so a
		// rebound flipper stays visible only if the bar was open.
		if (!SessionState.getInstance().isLoading()) {
			getFlipper().setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Toggle.
	 *
	 * @param activity
	 *            the activity
	 */
	public void toggle(Activity activity) {
		// The decision comes from the session flag, not from the flipper's current visibility.
		if (!SessionState.getInstance().isLoading()) {
			show(activity);
		} else {
			hide(activity);
		}
	}

	/**
	 * Hide.
	 *
	 * @param activity
	 *            the activity
	 */
	
	public void hide(Activity activity) {
		// In and out animations are swapped compared with show, and only the hide animation
		// carries the listener that acts on the flipper when it ends.
		getFlipper().setInAnimation(hideAnimation);
		hideAnimation.setAnimationListener(flipListener);
		getFlipper().setOutAnimation(showAnimation);
		getFlipper().setDisplayedChild(0);
		SessionState.getInstance().setLoading(false);
	}

	/**
	 * Update.
	 *
	 * @param observable
	 *            The observable object.
	 * @param data
	 *            The data passed to update()
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Data must be an Integer or this throws ClassCastException; codes other than the three
		// below are ignored.
		Integer element =  (Integer)data;
		if (element == EventCodes.TOGGLE_SEARCH_BAR ){
			toggle(getActivity());
		} else if (element == EventCodes.HIDE_SEARCH_BAR ){
			hide(getActivity());
		} else if (element == EventCodes.SHOW_SEARCH_BAR ){
			show(getActivity());
		}
	}
}
