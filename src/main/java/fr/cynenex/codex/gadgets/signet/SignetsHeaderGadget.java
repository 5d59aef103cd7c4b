package fr.cynenex.codex.gadgets.signet;

import android.app.Activity;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.ui.ConceptWebView;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 * Header's bookmark gadget. Changes between landscape and portrait images.
 */
public class SignetsHeaderGadget extends WebViewGadget implements Serializable,
		Observer {

	/**
	 * Create the gadget
	 * 
	 * @param host
	 *            : Activity used as host
	 * @param webView
	 *            : WebView used to display the gadget
	 */
	public SignetsHeaderGadget(Activity host, ConceptWebView webView) {
		super(host, webView);
		this.setTouchListenerEnabled(true);

		String assets = host.getString(fr.cynenex.codex.StringRes.assets);
		String base_url = host
				.getString(fr.cynenex.codex.StringRes.base_url);
		String url_ressources = host
				.getString(fr.cynenex.codex.StringRes.url_ressources);

		// Any assets value other than exactly "true" selects the local file under the session
		// label. "true" builds the page URL from base_url and url_ressources instead.
		if (assets.compareTo("true") != 0) {
			// Local mode
			final String URL_HEADER = "file:///data/data/"
					+ fr.cynenex.codex.SessionState.getInstance().getLabel()
					+ "/Codex/Ressources/Gadgets/Signets/signets-gadget-entete.html";
			evaluateScript(URL_HEADER);
		} else {
			// Remote resources mode
			final String URL_HEADER = base_url + url_ressources + "Gadgets/"
					+ "Signets/signets-gadget-entete.html";

			evaluateScript(URL_HEADER);
		}
	}

	/**
	 * Handle portrait/landscape mode change
	 * 
	 * @param orientation
	 *            : TYPE_PRIMARY : landscape, TYPE_SECONDARY : portrait
	 */
	public void onOrientationChanged(int orientation) {
		// Codes other than the two orientation types are ignored, so the mode and the page stay
		// unchanged.
		if (orientation == TYPE_PRIMARY) {
			setMode(TYPE_PRIMARY);
			getWebView().loadUrl("javascript:Codex_landscape()");
		} else if (orientation == TYPE_SECONDARY) {
			setMode(TYPE_SECONDARY);
			getWebView().loadUrl("javascript:Codex_portrait()");
		}
	}

	/**
	 * React to observed events (orientation changed)
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Events are dropped while the host activity is not active. Only the two orientation codes
		// reach onOrientationChanged.
		if (SessionState.getInstance().hostActivity.ready == true) {
			if (data instanceof Event) {
				Event event = (Event) data;
				if (event.getCode() == WebViewGadget.TYPE_PRIMARY
						|| event.getCode() == WebViewGadget.TYPE_SECONDARY) {
					onOrientationChanged(event.getCode());
				}
			}
		}
	}

	/**
	 * Nothing to load here, because the constructor already hands the page URL to evaluateScript.
	 */
	@Override
	public void load() {

	}
}
