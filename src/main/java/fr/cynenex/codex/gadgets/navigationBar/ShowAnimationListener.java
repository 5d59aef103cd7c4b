package fr.cynenex.codex.gadgets.navigationBar;

import android.view.View;
import android.view.animation.Animation;

/**
 * Attached by showNavigationBar; only the start of the animation matters here.
 */
class ShowAnimationListener implements Animation.AnimationListener {

    final CustomSeekBarNavigation navigation;

    ShowAnimationListener(CustomSeekBarNavigation customseekbarnavigation) {
        navigation = customseekbarnavigation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The layout is made visible as the animation starts, so the show animation plays on a visible
     * layout.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        navigation.navigationBarLayout.setVisibility(View.VISIBLE);
    }
}
