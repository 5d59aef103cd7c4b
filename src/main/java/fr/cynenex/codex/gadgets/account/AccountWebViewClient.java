package fr.cynenex.codex.gadgets.account;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.api.CodexApi;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.WebViewGadget;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An extension of WebViewClient that works with events from the gadget, added in the loading
 * page url.
 */
public class AccountWebViewClient extends WebViewClient {
	/**
	 * Indicates if the page is loaded
	 */
    protected boolean pageLoaded = false;
    
    /**
     * The gadget to be used 
     */
    protected WebViewGadget gadget;

    /**
     * The main codex activity
     */
    protected Activity activity;

    /**
     * Creates a Client.
     *
     * @param activity	The codex main activity
     * @param gadget	The gadget to use
     */
    public AccountWebViewClient(Activity activity, WebViewGadget gadget) {
        this.activity = activity;
        this.gadget = gadget;
    }

    /**
     * Handles a new incoming url
     *
     * @param view 	Account webview
     * @param uri	Incoming url	
     *
     * @return always true, the loading is handled here.
     */
    private boolean handleUrl(WebView view, String uri) {
        // pageLoaded is false until the first onPageFinished, and again after each reload issued
        // below.
        if (!pageLoaded) {
        	// Navigation requested before the page finished loading
            pendingNavigation = true;
        }
        try {
            URI result = new URI(uri);
            // Check url with account uri
            if (!handleAccountUri(result, view) && "codex".equals(result.getScheme())) {
                // handleAccountUri always returns false, so only codex URIs return here; other
                // links are loaded below.
                return true;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        pageLoaded = false;
        view.loadUrl(uri);
        // Returning true stops the WebView from navigating by itself, so every link passes through
        // this method.
        return true;
    }

    /**
     * Specific handler for account events.
     *
     * @param uri	Incoming url
     * @param view	The webview
     *
     * @return always false
     */
    private boolean handleAccountUri(URI uri, WebView view) {
    	final SessionState sessionState = SessionState.getInstance();

        if (uri.getScheme().compareTo("codex") == 0 && uri.getHost().compareTo("account") == 0) {
        	// These are independent checks rather than else-if. At most one can match because the
        	// fragment is a single string, and some of them return early.
        	if (uri.getFragment().compareTo("seConnecter") == 0) { // LOG IN
        		sessionState.hostActivity.callbacks.resume();
        	}
            if (uri.getFragment().compareTo("voirMonCompte") == 0) { // OPEN ACCOUNT
            	sessionState.hostActivity.callbacks.stop();
            }
            if (uri.getFragment().compareTo("motDePasseOublier") == 0) { // OPEN THE FORGOTTEN PWD DIALOG
            	sessionState.hostActivity.callbacks.skip();
            }
            if (uri.getFragment().compareTo("creerCompte") == 0) { // OPEN CREATE ACCOUNT DIALOG
                Log.d("Account", "creerCompte");
            	sessionState.hostActivity.callbacks.rewind();
            	return false;
            }
            if (uri.getFragment().compareTo("modifier") == 0) {
                Log.d("Account", "modifier");
            	sessionState.hostActivity.callbacks.mute();
            	return false;
            }
            if (uri.getFragment().compareTo("seDeConnecter") == 0) {
                Log.d("Account", "seDeConnecter");
            	sessionState.hostActivity.callbacks.clearQueue();
            	return false;
            }
            if (uri.getFragment().compareTo("annuler") == 0) {
                Log.d("Account", "Annuler");
            	sessionState.hostActivity.callbacks.shuffle();
            }
            if (uri.getFragment().compareTo("authentification") == 0) {
            	HashMap<String, String> userData = CodexApi.loginFromUri(uri, sessionState.hostActivity, true);
            	if (userData != null) {
            		sessionState.hostActivity.callbacks.updateSettings(userData);
            		sessionState.hostActivity.callbacks.reload();
            	}
                // REFRESH is published after every authentication attempt, whether or not the
                // login returned user data.
                EventHub.getInstance().textChannel.publish(new Event<>("", EventCodes.REFRESH));
            }
            if (uri.getFragment().compareTo("registration") == 0) {
            	HashMap<String, String> userData = CodexApi.createUser(uri, sessionState.hostActivity, true);
            	if (userData != null) {
            		sessionState.hostActivity.callbacks.updateSettings(userData);
            		sessionState.hostActivity.callbacks.reload();
            	}
            }
            if (uri.getFragment().compareTo("updateUserInfos") == 0) {
            	HashMap<String, String> userData = CodexApi.updateUser(uri, sessionState.hostActivity, true);
            	if (userData != null) {
            		sessionState.hostActivity.callbacks.updateSettings(userData);
            		sessionState.hostActivity.callbacks.reload();
            		// Only a successful update closes the dialog; a null result leaves it open.
            		sessionState.hostActivity.callbacks.shuffle();
            	}
            }
            if (uri.getFragment().compareTo("forgotPassword") == 0) {
                boolean passwordRequest = CodexApi.requestPassword(uri, sessionState.hostActivity, true);
                if(passwordRequest) {
                	sessionState.hostActivity.callbacks.refresh();
                }
            }
        }
        return false;
    }

    /**
     * Indicates if a navigation was requested before the page finished loading.
     */
    private boolean pendingNavigation = false;

    @Override
    public void onPageFinished(WebView view, String url) {

        pageLoaded = true;

        // Each new page starts without this state, so the orientation and the stored user are
        // pushed again after every load. A mode other than the two types sends no orientation
        // call.
        if (gadget.getMode() == WebViewGadget.TYPE_PRIMARY) {
            view.loadUrl("javascript:Codex_landscape()");
        } else if (gadget.getMode() == WebViewGadget.TYPE_SECONDARY) {
            view.loadUrl("javascript:Codex_portrait()");
        }

        // We load Codex stored preferences for user
        SharedPreferences prefsCodex = activity.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        String lastName = prefsCodex.getString("lastname", null);
        String name = prefsCodex.getString("firstname", null);

        // If preferences found, we load
        if (lastName == null || name == null) {
            view.loadUrl("javascript:nonConnecter();");
        } else {
            try {
                JSONObject user = new JSONObject();
                user.put("lastname", lastName);
                user.put("firstname", name);

                String varUtilisateur = "var utilisateur = " + user.toString() + "; ";
                String codeFinal = "javascript:(function (){ " + varUtilisateur
                        + "connecterEnTanQue(utilisateur) })(); ";
                view.loadUrl(codeFinal);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs on every finished load, including when the names are missing or the JSON
        // cannot be built.
        SessionState.getInstance().popProgress("commun");
    }

    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        // This is the API 21+ overload. Both overloads forward to handleUrl, so behaviour is the
        // same on every API level.
        final String url = request.getUrl().toString();
        return handleUrl(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        return handleUrl(view, url);
    }
}
