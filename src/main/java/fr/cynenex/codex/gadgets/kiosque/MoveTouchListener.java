package fr.cynenex.codex.gadgets.kiosque;

import android.view.MotionEvent;
import android.view.View;

/**
 * Classe personnalisée OnTouchListener utilisée afin de contrôler les déplacements tactiles sur le WebView.
 */
class MoveTouchListener implements View.OnTouchListener {
	
	final KioskScreenController owner;

	MoveTouchListener(KioskScreenController controller) {
		owner = controller;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Equivalent à window.addEventListener('touchmove', function(event) { event.preventDefault(); }, false);
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
	
}
