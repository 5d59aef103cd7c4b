/*
 * Object exposed to the search page's JavaScript as JSInterfaceRecherche; log writes each message
 * to the debug log.
 */
package fr.cynenex.codex.gadgets.search3;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class SearchJsInterface {
	@JavascriptInterface
    public void log(String x) {
		Log.d("log recherche", x);
	}
}
