package fr.cynenex.codex.gadgets.navigationBar;

import android.view.View;
import android.view.animation.Animation;

/**
 * Attached by hideNavigationBar; only the end of the animation matters here.
 */
class HideAnimationListener implements Animation.AnimationListener {

    final CustomSeekBarNavigation navigation;

    HideAnimationListener(CustomSeekBarNavigation customseekbarnavigation) {
        navigation = customseekbarnavigation;
    }


    /**
     * Cette methode recouvre une fois le composant navigation bar seekBar est caché, on donne la valeur
     * invisible pour le composant que contient toutes les autres views du composant navigation seekBar
     *
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Setting visibility at the end lets the hide animation play on a visible layout and keeps
        // the bar hidden afterwards.
        navigation.navigationBarLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
