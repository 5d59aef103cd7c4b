/*
 * A kiosk WebView type: a ConceptWebView built from the host activity.
 */
package fr.cynenex.codex.gadgets.kiosque;

import android.app.Activity;

import fr.cynenex.ui.ConceptWebView;

public class KioskWebView extends ConceptWebView {

	public KioskWebView(Activity activity) {
		super(activity);
	}
	
}
