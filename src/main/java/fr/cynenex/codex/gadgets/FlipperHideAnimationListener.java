package fr.cynenex.codex.gadgets;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

/**
 * Classe pour masquer un flipper à l'issu d'une animation
 * @see Animation.AnimationListener
 */
public class FlipperHideAnimationListener implements Animation.AnimationListener {
    /**
     * Can be retargeted through setFlipper. The flipper hidden at the end of the animation is the
     * one set last.
     */
    private ViewFlipper flipper;

    /**
     * Constructeur de classe
     * @param flipper Le flipper visé
     */
    public FlipperHideAnimationListener(ViewFlipper flipper)
    {
        this.flipper = flipper;
    }

    /**
     * Setter du flipper cible
     * @param flipper Le nouveau flipper
     */
    public void setFlipper(ViewFlipper flipper)
    {
        this.flipper = flipper;
    }

    /**
     * Méthode à éxécuter lors du début de l'animation
     * @param animation Animation visée
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Méthode à éxécuter lors de la fin de l'animation
     * @param animation Animation visée
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        // Runs once when the animation ends, not on each repeat. INVISIBLE keeps the flipper's
        // layout space, and a null flipper throws NullPointerException here.
        flipper.setVisibility(View.INVISIBLE);
    }

    /**
     * Méthode à éxécuter lors de la répétition de l'animation
     * @param animation Animation visée
     */
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
