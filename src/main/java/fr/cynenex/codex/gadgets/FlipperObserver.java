package fr.cynenex.codex.gadgets;

import android.app.Activity;
import android.widget.ViewFlipper;

import java.util.Observer;

/**
 * Classe de base pour les observeurs de flipper
 *
 * @see Observer
 */
public abstract class FlipperObserver implements Observer {
    /**
     * Can be replaced through setFlipper, so subclasses should read it through getFlipper instead
     * of keeping a copy.
     */
    private ViewFlipper flipper;
    /**
     * Fixed at construction; there is no setter.
     */
    private Activity activity;

    /**
     * Constructeur de classe
     *
     * @param flipper  Le flipper visé
     * @param activity L'activité qui l'utilise
     */
    public FlipperObserver(ViewFlipper flipper, Activity activity) {
        this.flipper = flipper;
        this.activity = activity;
    }

    /**
     * Setter du flipper
     *
     * @param flipper Le nouveau flipper
     */
    public void setFlipper(ViewFlipper flipper) {
        this.flipper = flipper;
    }

    /**
     * Accesseur de l'activité
     *
     * @return l'activité actuelle
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Accesseur du flipper
     *
     * @return le flipper actuel
     */
    public ViewFlipper getFlipper() {
        return flipper;
    }
}
