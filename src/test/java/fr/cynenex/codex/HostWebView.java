package fr.cynenex.codex;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The WebView engine's part that Robolectric's WebView leaves out: a page load ends with the
 * client's onPageStarted and onPageFinished, posted to the main looper (Robolectric's own page
 * load callbacks), while a javascript: URL runs in the page and loads nothing. Pages run no JS
 * here: a test does the page's part. Use with @Config(shadows = HostWebView.class).
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

	/** The page loaded last (javascript: URLs aside). */
	public String page;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (url.startsWith("javascript:")) {
			performNoPageLoadClientCallbacks();
		} else {
			performSuccessfulPageLoadClientCallbacks();
			page = url;
		}
		super.loadUrl(url, additionalHttpHeaders);
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
			String historyUrl) {
		performSuccessfulPageLoadClientCallbacks();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
}
