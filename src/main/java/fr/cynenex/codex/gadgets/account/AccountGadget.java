package fr.cynenex.codex.gadgets.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.ui.ConceptWebView;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specialized gadget for account.
 */
public class AccountGadget extends WebViewGadget implements Observer {

    public AccountGadget(Activity activity, ConceptWebView webView) {
        super(activity, webView);
        setTouchListenerEnabled(true);

        // Fully transparent ARGB value, so whatever lies behind the webview shows through.
        getWebView().setBackgroundColor(0x00000000);
        // This client runs the orientation script and the stored-user script again after every
        // page load.
        getWebView().setWebViewClient(new AccountWebViewClient(activity, this));
        String assets = activity.getString(StringRes.assets);
        String base_url = activity.getString(StringRes.base_url);
        // An assets value other than exactly "true" loads the local copy under the app data
        // directory named by the session label; "true" loads the remote path base_url +
        // url_ressources.
        String url_ressources = activity.getString(StringRes.url_ressources);

        // Navigation and content initialization
        if(assets.compareTo("true")!=0) {
            // Loading path URL
            evaluateScript("file:///data/data/"+SessionState.getInstance().label+"/Codex/Ressources/Gadgets/Account/account-gadget.html");
        } else {
            // Loading from base URL
            evaluateScript(base_url+url_ressources+"Gadgets/Account/account-gadget.html");
        }
    }

    /**
     * Loads a usr stored as preferences, if any.
     */
    public void loadStoredUser(){
        // We load Codex stored preferences for user
        SharedPreferences prefsCodex = SessionState.getInstance().hostActivity.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        String lastName = prefsCodex.getString("lastname", null);
        String name = prefsCodex.getString("firstname", null);

        // If preferences found, we load
        if (lastName == null || name == null) {
            // Both names must be stored; if either one is missing, the page is shown as signed
            // out.
            getWebView().loadUrl("javascript:nonConnecter();");
        } else {
            try {
                JSONObject user = new JSONObject();
                user.put("lastname", lastName);
                user.put("firstname", name);

                // JSONObject.toString escapes the values, so stored names X and Y give var
                // utilisateur = {"lastname":"X","firstname":"Y"}; inside a self-invoking function.
                String varUtilisateur = "var utilisateur = " + user.toString() + "; ";
                String codeFinal = "javascript:(function (){ " + varUtilisateur
                        + "connecterEnTanQue(utilisateur) })(); ";
                getWebView().loadUrl(codeFinal);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets identifier orientation to webvue
     * @param orientation
     */
    public void applyOrientation(int orientation) {
        // Any other code is ignored and the current mode stays unchanged.
        if (orientation == TYPE_PRIMARY) {
            setMode(orientation);
            getWebView().loadUrl("javascript:Codex_landscape()");
        } else if (orientation == TYPE_SECONDARY) {
            setMode(orientation);
            getWebView().loadUrl("javascript:Codex_portrait()");
        }
    }

    /**
     * Pushes the stored user to the account page again, so it shows the current login state.
     */
    @Override
    public void load() {
        loadStoredUser();
    }

    /**
     * Method called by the event notifier
     * @param arg0  Observable
     * @param arg1  Event
     */
    @Override
    public void update(Observable arg0, Object arg1) {
        if (arg1 instanceof Event) {
            if (((Event) arg1).getValue() instanceof String) {
                // Only events with a String value and one of the two orientation codes are acted
                // on; all others are ignored.
                if (((Event) arg1).getCode() == TYPE_PRIMARY || ((Event)arg1).getCode() == TYPE_SECONDARY) {
                    applyOrientation(((Event) arg1).getCode());
                }
            }
        }
    }
}
