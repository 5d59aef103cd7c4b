/*
 * Runnable that makes the GadgetManager progress bar invisible whenever it is run.
 */
package fr.cynenex.codex.gadgets;

import android.view.View;

class HideViewRunnable implements Runnable {
    final GadgetManager views;

    HideViewRunnable(GadgetManager views) {
        this.views = views;
    }

    @Override
    public void run() {
        views.progressBar.setVisibility(View.INVISIBLE);
    }
}
