/*
 * Click listener whose onClick does nothing, so clicks on the view it is set on cause no action.
 */
package fr.cynenex.codex.gadgets;

import android.view.View;

class EmptyPanelClickListener implements View.OnClickListener {
    final GadgetViewController views;

    EmptyPanelClickListener(GadgetViewController views) {
        this.views = views;
    }

    @Override
    public void onClick(View view) {

    }
}
