/*
 * Shows the header page of the annotation list in a web view with touch handling enabled. The page
 * URL points into the app's data directory unless the assets string is "true", in which case it is
 * built from the configured base URL and resource path. When an orientation event arrives, the
 * gadget switches its mode and calls the page's landscape or portrait script.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

import android.app.Activity;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.ui.ConceptWebView;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

public class AnnotationHeaderGadget extends WebViewGadget implements Serializable, Observer {

    public AnnotationHeaderGadget(Activity hostActivity, ConceptWebView webview) {
        super(hostActivity, webview);
        //gadget
        setTouchListenerEnabled(true);

        String assets = hostActivity.getString(StringRes.assets);
        String base_url = hostActivity.getString(StringRes.base_url);
        String url_resources = hostActivity.getString(StringRes.url_ressources);
        String pageContent = "";

        // Any assets value other than exactly "true" selects the local file path under the session
        // label.
        if (assets.compareTo("true") != 0)
            pageContent = pageContent + "file:///data/data/" + SessionState.getInstance().getLabel()
                    + "/Codex/Ressources/Gadgets/Blocnotes/listeannotations-gadget-entete.html";
        else
            pageContent = pageContent + base_url + url_resources
                    + "Gadgets/Blocnotes/listeannotations-gadget-entete.html";
        // An empty parameter leaves the title empty and loads the URL unchanged.
        loadContent(pageContent, "");
    }

    @Override
    public void load() {

    }


    public void onOrientationChanged(int orientation) {
        if (orientation == TYPE_PRIMARY) {
            setMode(TYPE_PRIMARY);
            getWebView().loadUrl("javascript:Codex_landscape()");
        } else if (orientation == TYPE_SECONDARY) {
            setMode(TYPE_SECONDARY);
            getWebView().loadUrl("javascript:Codex_portrait()");
        }
    }

    /**
     * The URL and parameter are stored as page URL and title before the concatenated URL is
     * loaded.
     */
    public void loadContent(String url, String param) {
        setPageUrl(url);
        setTitle(param);
        getWebView().loadUrl(url + param);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!SessionState.getInstance().hostActivity.ready)
            return;

        if (data instanceof Event<?>) {
            Event e = (Event) data;
            if (e.getCode() == TYPE_PRIMARY)
                onOrientationChanged(TYPE_PRIMARY);
            else if (e.getCode() == TYPE_SECONDARY)
                onOrientationChanged(TYPE_SECONDARY);

        }
    }
}
