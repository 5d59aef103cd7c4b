/*
 * WebView for the search page. executeScript hands any script or URL to loadUrl on the host
 * activity's UI thread, so callers on any thread can drive the page.
 */
package fr.cynenex.codex.gadgets.search3;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import fr.cynenex.codex.SessionState;

public class SearchWebView extends WebView {

    public SearchWebView(Context context) {
        super(context);
    }

    public void executeScript(String script) {
        SessionState state = SessionState.getInstance();
        Activity activity = state.getHostActivity();
        activity.runOnUiThread(new LoadSearchUrlTask(this, script));
    }
}
