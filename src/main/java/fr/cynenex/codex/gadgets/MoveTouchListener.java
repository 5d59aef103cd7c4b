/*
 * Touch listener that consumes drag moves on the view it is set on and lets every other touch
 * through.
 */
package fr.cynenex.codex.gadgets;

import android.view.MotionEvent;
import android.view.View;

class MoveTouchListener implements View.OnTouchListener {
    final WebViewGadget reader;

    MoveTouchListener(WebViewGadget reader) {
        this.reader = reader;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for ACTION_MOVE keeps the view's own touch handling from receiving the
        // move.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return false;
    }
}
