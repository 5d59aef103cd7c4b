/*
 * Click listener with an empty onClick, so a click on its view triggers nothing.
 */
package fr.cynenex.codex.gadgets;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final GadgetManager views;

    EmptyClickListener(GadgetManager views) {
        this.views = views;
    }

    @Override
    public void onClick(View view) {

    }
}
