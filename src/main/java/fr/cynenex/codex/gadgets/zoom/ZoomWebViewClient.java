/*
 * Web view client for the zoom popup that hands the URL of each resource request to
 * WebResourceLoader.
 */
package fr.cynenex.codex.gadgets.zoom;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.webview.WebResourceLoader;

public class ZoomWebViewClient extends WebViewClient {
    private boolean loaded = false;
    private boolean failed = false;

    private ZoomPopup popup;
    private Activity activity;

    public ZoomWebViewClient(Activity activity, ZoomPopup popup) {
        super();
        this.activity = activity;
        this.popup = popup;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = WebResourceLoader.shouldInterceptRequest(view, request.getUrl().toString());
        // A non-null response from the loader is served to the web view, and null lets the WebView
        // fetch the URL itself. The platform calls this WebResourceRequest overload only from API
        // level 21.
        if ( response != null ) {
            return response;
        }
        return null;
    }
}
