/*
 * Drives a web view that shows the detail popup for one publication. The constructor sets up the
 * view, attaches a ListWebClient and a PopupJsBridge, and loads detail-publication.html from the
 * app's data folder or from a remote base URL. Afterwards, as an Observer, it reacts to
 * orientation and detail events. It answers them by injecting javascript: URLs that call Codex_
 * functions defined by that page.
 */
package fr.cynenex.codex.gadgets.bibliotheque;

import android.annotation.SuppressLint;
import android.app.Activity;

import fr.cynenex.codex.BookJsonBuilder;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.billing.InAppBillingHelper;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.ui.ConceptWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

public class BibliothequeDetailController implements Observer {



    private ConceptWebView webView;
    /**
     * Bridge exposed to the page; showDetail stores the current publication id on it before
     * injecting that publication's data.
     */
    private PopupJsBridge bridge;

    @SuppressLint({ "AddJavascriptInterface", "setJavaScriptEnabled" })
    public BibliothequeDetailController(ConceptWebView webView) {
        this.webView = webView;
        // Color 0 is fully transparent in ARGB, so whatever lies behind the web view shows
        // through.
        this.webView.setBackgroundColor(0);

        SessionState sessionState = SessionState.getInstance();

        webView.setWebViewClient(new ListWebClient(this));
        bridge = new PopupJsBridge();
        // The page reaches native code under the name JSInterfaceBibliotheque; JavaScript is
        // enabled just below, before any page is loaded.
        webView.addJavascriptInterface(bridge, "JSInterfaceBibliotheque");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        Activity activity = SessionState.getInstance().hostActivity;
        String assets = activity.getString(StringRes.assets);
        String baseUrl = activity.getString(StringRes.base_url);
        String resourcesUrl =  activity.getString(StringRes.url_ressources);
        // Any assets value other than exactly "true" loads the page from the local data folder
        // named by the session label; "true" loads it from baseUrl followed by resourcesUrl.
        if (assets.compareTo("true") != 0){
            webView.loadUrl("file:///data/data/" + sessionState.label + "/Codex/Ressources/Gadgets/BibliothequeEcran/detail-publication.html");
        } else {
            webView.loadUrl(baseUrl + resourcesUrl + "Gadgets/BibliothequeEcran/detail-publication.html");
        }
    }

    public void refresh() {
        // The toolbar is shown through ShowToolbarRunnable on the UI thread, and only once the
        // host activity is initialized; otherwise the call does nothing.
        if (SessionState.getInstance().hostActivity.initialized) {
            SessionState.getInstance().hostActivity.runOnUiThread(new ShowToolbarRunnable(this));
        }
    }

    /**
     * Looks up the publication by id and, when found, injects a script that defines publication,
     * messageErreur and afficherSaisieCoupon and passes them to Codex_detailPublicationPopup. An
     * unknown id does nothing.
     */
    public void showDetail(String publicationId, String messageErreur, String afficherSaisieCoupon) {

        SessionState sessionState = SessionState.getInstance();
        DaoManager daoManager = DaoManager.getInstance();

        Publication publication = daoManager.getPublicationDao().getByPublicationId(publicationId);
        if(publication != null) {
            bridge.setPublicationId(publicationId);
            HashMap ownedSkus = new HashMap<>();
            // Owned SKUs are read from billing only once its setup has started; otherwise an empty
            // map is passed to the JSON builder.
            if (InAppBillingHelper.getInstance().isSetupStarted())
                ownedSkus = InAppBillingHelper.getInstance().getOwnedSkus();
            try {
                String js = "var publication = " + BookJsonBuilder.buildDownloadableBook(publication, sessionState.getLabel(), ownedSkus).toString() + "; ";
                String jsErreur = "";
                // The message is URL-encoded so it cannot close the single-quoted JS literal, e.g.
                // a space becomes + and an apostrophe %27; if encoding fails, jsErreur stays
                // empty.
                try { jsErreur = "var messageErreur = '" + URLEncoder.encode(messageErreur, "UTF-8") + "'; "; } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                // The coupon flag reaches the page as a string, e.g. 'false' when called from
                // update, not as a boolean.
                String jsAfficherSaisieCoupon = "var afficherSaisieCoupon = '" + afficherSaisieCoupon + "'; ";
                // Wrapping the statements in detailPublication keeps the var declarations local to
                // that function instead of global on the page.
                webView.loadUrlOnUiThread("javascript:function detailPublication(){ " + js + jsErreur + jsAfficherSaisieCoupon +"Codex_detailPublicationPopup(publication, messageErreur, afficherSaisieCoupon);}detailPublication();");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The page layout follows SessionState.selectedIndex: landscapeIndex selects the landscape
     * call, and any other index selects the portrait one.
     */
    public void applyOrientation(int orientation) {
        if (SessionState.getInstance().selectedIndex != SessionState.landscapeIndex) {
            webView.loadUrlOnUiThread("javascript:Codex_PortraitOrientation()");
        } else {
            webView.loadUrlOnUiThread("javascript:Codex_LandscapeOrientation()");
        }
    }

    public void changeNote(String idNote) {
        // Injects a call to Codex_changerNote with idNote as a single-quoted JavaScript string.
        webView.loadUrlOnUiThread("javascript: Codex_changerNote('" + idNote + "');");
    }

    public ConceptWebView getWebView() {
        return webView;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Events are handled only in library mode. A detail request opens with no error
        // message and the coupon field hidden.
        if(SessionState.getInstance().hostActivity.initialized) {
            // Only Event objects whose value is a String go further; an orientation code is
            // checked before the detail code.
            if (data instanceof Event) {
                if (((Event)data).getValue() instanceof String) {
                    if (((Event)data).getCode().intValue() == SessionState.landscapeIndex || ((Event)data).getCode().intValue() == SessionState.portraitIndex){
                        applyOrientation(((Event) data).getCode());
                    } else if(((Event)data).getCode() == EventCodes.SHOW_PUBLICATION_DETAIL){
                        // The event value is the publication id; the detail opens with an empty
                        // message and the coupon flag "false".
                        showDetail((String)(((Event)data).getValue()),"","false");
                    }
                }
            }
        }
    }
}
