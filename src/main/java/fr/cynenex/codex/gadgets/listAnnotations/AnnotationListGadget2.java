/*
 * Shows and hides a ViewFlipper holding the annotation list, using show and hide animations loaded
 * from resources. Whether the list is open is kept in the shared SessionState buffering flag.
 * showFlipper sets it and hide clears it, while toggle and bindFlipper read it to decide what to
 * do. update maps three event codes to toggle, hide and show.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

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

public class AnnotationListGadget2 extends FlipperObserver {

    /**
     * A field initializer runs after the superclass constructor, so it gets the flipper set there;
     * bindFlipper points the listener at a new flipper later.
     */
    private FlipperHideAnimationListener flipperListener = new FlipperHideAnimationListener(getFlipper());
    private Animation hideAnimation;
    private Animation showAnimation;

    public  AnnotationListGadget2(ViewFlipper flipper, Activity activity){
        super(flipper, activity);
        hideAnimation = AnimationUtils.loadAnimation(activity, AnimationRes.listannotations_animation_hide);
        showAnimation = AnimationUtils.loadAnimation(activity, AnimationRes.listannotations_animation_show);
        reset();
    }

    /**
     * Called from the constructor, so a new gadget starts hidden, with buffering and active both
     * false in the shared session.
     */
    public void reset(){
        getFlipper().setVisibility(View.INVISIBLE);
        SessionState.getInstance().buffering = false;
        SessionState.getInstance().active = false;
    }

    public void showFlipper(Activity activity){
        getFlipper().setVisibility(View.VISIBLE);
        getFlipper().setInAnimation(showAnimation);
        getFlipper().setOutAnimation(hideAnimation);
        getFlipper().setDisplayedChild(0);

        SessionState.getInstance().setBuffering(true);
    }

    public void bindFlipper(Activity activity){
        // After the activity's views are recreated, the flipper is looked up again and handed to
        // the listener; it stays invisible unless buffering says the list is open.
        setFlipper((ViewFlipper) activity.findViewById(ViewIdRes.viewFlipperListAnnotations));
        flipperListener.setFlipper(getFlipper());

        if (!SessionState.getInstance().isBuffering())
            getFlipper().setVisibility(View.INVISIBLE);
    }

    public void toggle(Activity activity){
        if (!SessionState.getInstance().isBuffering())
            showFlipper(activity);
        else
            hide(activity);
    }

    /**
     * The in and out animations are swapped compared with showFlipper, and the hide animation gets
     * the listener for its callbacks. The view is not set invisible here.
     */
    public void hide(Activity activity){
        getFlipper().setInAnimation(hideAnimation);
        hideAnimation.setAnimationListener(flipperListener);
        getFlipper().setOutAnimation(showAnimation);
        getFlipper().setDisplayedChild(0);
        SessionState.getInstance().setBuffering(false);
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is cast to Integer, so this observer expects integer codes; a code other than the
        // three below does nothing.
        Integer code = (Integer) data;
        if (code == EventCodes.TOGGLE_ANNOTATION_LIST) {
            toggle(getActivity());
        } else if (code == EventCodes.HIDE_ANNOTATION_LIST) {
            hide(getActivity());
        } else if (code == EventCodes.SHOW_ANNOTATION_LIST) {
            showFlipper(getActivity());
        }
    }
}
