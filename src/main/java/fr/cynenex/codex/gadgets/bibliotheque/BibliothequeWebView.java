/*
 * Library web view: a ConceptWebView built from an activity, adding nothing.
 */
package fr.cynenex.codex.gadgets.bibliotheque;

import android.app.Activity;

import fr.cynenex.ui.ConceptWebView;

public class BibliothequeWebView extends ConceptWebView {
    public BibliothequeWebView(Activity activity) {
        super(activity);
    }
}
