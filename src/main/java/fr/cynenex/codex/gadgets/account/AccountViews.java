package fr.cynenex.codex.gadgets.account;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.gadgets.account.info.InfoPage;
import fr.cynenex.codex.gadgets.account.info.InfoPageClient;
import fr.cynenex.codex.gadgets.account.layout.LayoutPage;
import fr.cynenex.codex.gadgets.account.layout.LayoutPageClient;
import fr.cynenex.codex.gadgets.account.panels.PanelPage;
import fr.cynenex.codex.gadgets.account.panels.PanelPageClient;
import fr.cynenex.codex.gadgets.account.plain.PlainPage;
import fr.cynenex.ui.ConceptWebView;

/**
 * Helpers for account views.
 */
public class AccountViews {

    /**
     * Hides all of the main views related to account.
     *
     * @param mainLayout   The principal layout
     * @param leftLayout   The left layout
     * @param bottomFrame  The bottom frame
     * @param imageFrame   The image frame
     */
    public static void hideMainViews(FrameLayout mainLayout, FrameLayout leftLayout,
    								 FrameLayout bottomFrame, ImageView imageFrame) {
        // mainLayout and leftLayout may be null; imageFrame and bottomFrame are used without a
        // check and must be non-null.
        if(mainLayout != null){
        	mainLayout.setVisibility(View.INVISIBLE);
        }
        if(leftLayout != null){
        	leftLayout.setVisibility(View.INVISIBLE);
        }
        imageFrame.setVisibility(View.INVISIBLE);
        bottomFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the login view.
     *
     * @param mainFrame       The main frame
     * @param webView         The main webview
     * @param layoutWebView   The webview wrapper
     * @param leftFrame       The left frame
     * @param imageView       The image
     */
    public static void showAuthentication(FrameLayout mainFrame, ConceptWebView webView, LayoutPage layoutWebView,
    									  FrameLayout leftFrame, ImageView imageView) {
    	// The old webview is replaced rather than reused: it is removed, and a fresh one gets
    	// JavaScript enabled, because a new WebView starts with it off. The new view is then
    	// handed to the wrapper and given its own client before loading.
    	final SessionState sessionState = SessionState.getInstance();

        mainFrame.removeView(webView);
        // This reassignment is local. The caller's reference still points to the removed view;
        // only layoutWebView receives the new one through setWebView.
        webView = new ConceptWebView(sessionState.hostActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        layoutWebView.setWebView(webView);
        mainFrame.addView(webView);
        LayoutPageClient client = new LayoutPageClient(sessionState.hostActivity, layoutWebView, mainFrame, leftFrame, imageView);
        webView.setWebViewClient(client);

        String assets = sessionState.hostActivity.getString(StringRes.assets);
        String base_url = sessionState.hostActivity.getString(StringRes.base_url);
        String url_ressources = sessionState.hostActivity.getString(StringRes.url_ressources);

        // Same rule as the gadget, except that the local path is built from the package name.
        if(assets.compareTo("true")!=0) {
            webView.loadUrlOnUiThread("file:///data/data/" + sessionState.hostActivity.getPackageName() + 
            		"/Codex/Ressources/Gadgets/Account/authentification.html");
        } else {
            // The parts are joined without separators, so url_ressources must end with a slash for
            // this path to resolve.
            webView.loadUrlOnUiThread(base_url+url_ressources+"Gadgets/Account/authentification.html");
        }
    }

    /**
     * Hides all the views related to account
     *
     * @param mainLayout        The main frame
     * @param leftOverlayLayout The left overlat frame
     * @param leftLayout        The left frame
     * @param bottomFrame       The bottom frame
     * @param layoutWebView     The account webview
     * @param imageFrame        The image view
     */
    public static void hideAllViews(FrameLayout mainLayout,
                                    FrameLayout leftOverlayLayout,
                                    FrameLayout leftLayout,
                                    FrameLayout bottomFrame,
                                    FrameLayout layoutWebView,
                                    ImageView imageFrame) {
        // Every frame may be null except imageFrame, which is used without a check.
        if(mainLayout != null){
        	mainLayout.setVisibility(View.INVISIBLE);
        }
        if(leftOverlayLayout != null){
        	leftOverlayLayout.setVisibility(View.INVISIBLE);
        }
        if(leftLayout != null){
        	leftLayout.setVisibility(View.INVISIBLE);
        }
        if(layoutWebView != null){
        	layoutWebView.setVisibility(View.INVISIBLE);
        }
        imageFrame.setVisibility(View.INVISIBLE);
        if(bottomFrame != null){
        	bottomFrame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the dialog to update user information.
     *
     * @param mainFrame     The main frame
     * @param webView       The account webview
     * @param layoutWebView The webview wrapper
     * @param leftFrame     The left frame
     * @param imageView     The image view
     */
    public static void showUpdateUserInfos(FrameLayout mainFrame, ConceptWebView webView, InfoPage layoutWebView,
            FrameLayout leftFrame, ImageView imageView) {
    	final SessionState sessionState = SessionState.getInstance();

        final String assets = sessionState.hostActivity.getString(StringRes.assets);
        final String base_url = sessionState.hostActivity.getString(StringRes.base_url);
        final String url_ressources = sessionState.hostActivity.getString(StringRes.url_ressources);

        // This is the same replace-then-load sequence as showAuthentication, with an
        // InfoPageClient driving the update page.
        mainFrame.removeView(webView);
        webView = new ConceptWebView(sessionState.hostActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        layoutWebView.setWebView(webView);
        mainFrame.addView(webView);
        InfoPageClient client = new InfoPageClient(sessionState.hostActivity, layoutWebView, mainFrame, leftFrame, imageView);
        webView.setWebViewClient(client);

        if(assets.compareTo("true")!=0) {
            webView.loadUrlOnUiThread("file:///data/data/"	+ sessionState.hostActivity.getPackageName() + 
            		"/Codex/Ressources/Gadgets/Account/updateUserInfos.html");
        } else {
            webView.loadUrlOnUiThread(base_url+url_ressources+"Gadgets/Account/updateUserInfos.html");
        }
    }

    /**
     * Shows the view to register a user account.
     *
     * @param mainFrame     The main frame
     * @param webView       The account webview
     * @param layoutWebView THe webview wrapper
     * @param leftFrame     The left frame
     * @param imageView     The image view
     */
    public static void showRegistration(FrameLayout mainFrame, ConceptWebView webView, PanelPage layoutWebView,
            FrameLayout leftFrame, ImageView imageView) {
    	final SessionState sessionState = SessionState.getInstance();
    	
        final String assets = sessionState.hostActivity.getString(StringRes.assets);
        final String base_url = sessionState.hostActivity.getString(StringRes.base_url);
        final String url_ressources = sessionState.hostActivity.getString(StringRes.url_ressources);

        // This is the same replace-then-load sequence, with a PanelPageClient driving the
        // registration page.
        mainFrame.removeView(webView);
        webView = new ConceptWebView(sessionState.hostActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        layoutWebView.setWebView(webView);
        mainFrame.addView(webView);
        PanelPageClient client = new PanelPageClient(sessionState.hostActivity, layoutWebView, mainFrame, leftFrame, imageView);
        webView.setWebViewClient(client);

        if(assets.compareTo("true")!=0) {
            webView.loadUrlOnUiThread("file:///data/data/" + sessionState.hostActivity.getPackageName() + 
            		"/Codex/Ressources/Gadgets/Account/registration.html");
        } else {
            webView.loadUrlOnUiThread(base_url + url_ressources + "Gadgets/Account/registration.html");
        }
    }

    /**
     * Shows the view to ask for a forgotten password.
     *
     * @param mainFrame     The main frame
     * @param layoutWebView The webview wrapper
     * @param leftFrame     The left frame
     * @param imageView     The image view
     */
    public static void showForgotPassword(FrameLayout mainFrame, PlainPage layoutWebView,
            FrameLayout leftFrame, ImageView imageView) {
    	final SessionState sessionState = SessionState.getInstance();

        final String assets = sessionState.hostActivity.getString(StringRes.assets);
        final String base_url = sessionState.hostActivity.getString(StringRes.base_url);
        final String url_ressources = sessionState.hostActivity.getString(StringRes.url_ressources);

        // The page keeps the webview and the PlainPageClient installed by PlainPage. That client
        // reveals nothing, so the frames and the image are shown here.
        if(assets.compareTo("true")!=0) {
            layoutWebView.getWebView().loadUrlOnUiThread("file:///data/data/" + sessionState.hostActivity.getPackageName() + 
            		"/Codex/Ressources/Gadgets/Account/forgotPassword.html");
        } else {
            layoutWebView.getWebView().loadUrlOnUiThread(base_url+url_ressources+"Gadgets/Account/forgotPassword.html");
        }
        mainFrame.setVisibility(View.VISIBLE);
        leftFrame.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the user information in account view.
     *
     * @param mainFrame     The main frame
     * @param webView       The webview
     * @param layoutWebView The webview wrapper
     * @param leftFrame     The left frame
     * @param imageView     The image view
     */
    public static void showInformation(FrameLayout mainFrame, ConceptWebView webView, InfoPage layoutWebView,
            FrameLayout leftFrame, ImageView imageView) {
    	final SessionState sessionState = SessionState.getInstance();
    	
        final String assets = sessionState.hostActivity.getString(StringRes.assets);
        final String base_url = sessionState.hostActivity.getString(StringRes.base_url);
        final String url_ressources = sessionState.hostActivity.getString(StringRes.url_ressources);

        mainFrame.removeView(webView);
        webView = new ConceptWebView(sessionState.hostActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        layoutWebView.setWebView(webView);
        // Here the client is attached before the view is added to mainFrame; both steps still
        // happen before the load below starts.
        InfoPageClient client = new InfoPageClient(sessionState.hostActivity, layoutWebView, mainFrame, leftFrame, imageView);
        webView.setWebViewClient(client);
        mainFrame.addView(webView);

        if(assets.compareTo("true")!=0) {
            webView.loadUrlOnUiThread("file:///data/data/" + sessionState.hostActivity.getPackageName() + 
            		"/Codex/Ressources/Gadgets/Account/information.html");
        } else {
            webView.loadUrlOnUiThread(base_url+url_ressources+"Gadgets/Account/information.html");
        }
    }
}
