/*
 * Web view gadget that loads the info home page once, at construction, and afterwards only reacts
 * to orientation events. update narrows incoming notifications to String-valued Events with an
 * orientation code and hands that code to onOrientationChanged. That method records the mode and
 * runs the page's landscape or portrait script.
 */
package fr.cynenex.codex.gadgets.info;

import android.app.Activity;

import fr.cynenex.ui.ConceptWebView;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.gadgets.WebViewGadget;

import java.util.Observable;
import java.util.Observer;

/**
 * Routines pour le gadget info.
 */
public class InfoGadget extends WebViewGadget implements Observer {

    public InfoGadget(Activity activity, ConceptWebView webView) {
        super(activity, webView);
        // The zero ARGB value makes the web view's background fully transparent.
        getWebView().setBackgroundColor(0x00000000);

        String url_accueil_infos = activity.getString(StringRes.url_accueil_infos);
        String assets = activity.getString(StringRes.assets);
        String baseUrl = activity.getString(StringRes.base_url);
        String urlRessources = activity.getString(StringRes.url_ressources);

        // Only the exact string true loads from the base URL; any other value loads from the app's
        // data directory under the session label.
        if (assets.compareTo("true") == 0) {
            getWebView().loadUrlOnUiThread(baseUrl
                    + urlRessources + url_accueil_infos);
        } else {
            getWebView().loadUrlOnUiThread("file:///data/data/"
                    + SessionState.getInstance().label + urlRessources
                    + url_accueil_infos);
        }

        applyLegacyLayerFix();
    }

    public void onOrientationChanged(final int code) {
        // Codes other than TYPE_PRIMARY and TYPE_SECONDARY change neither the mode nor the page.
        if (code == TYPE_PRIMARY) {
            setMode(TYPE_PRIMARY);
            getWebView().loadUrl("javascript:Codex_landscape()");
        } else if (code == TYPE_SECONDARY) {
            setMode(TYPE_SECONDARY);
            getWebView().loadUrl("javascript:Codex_portrait()");
        }
    }

    @Override
    public void load() {
    }

    @Override
    public void update(Observable observable, Object data) {
        // Non-Event data, such as the Integers sent on the integer channel, and Events whose value
        // is not a String are ignored.
        if (data instanceof Event) {
            Object subData = ((Event) data).getValue();
            if (subData instanceof String) {

                Event event = (Event) data;

                if (event.getCode() == SessionState.landscapeIndex
                        || event.getCode() == SessionState.portraitIndex) {
                    onOrientationChanged(event.getCode());
                    return;
                }
            }
        }
    }
}
