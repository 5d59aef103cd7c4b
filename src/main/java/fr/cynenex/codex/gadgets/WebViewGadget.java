/*
 * Base for page objects that each drive one ConceptWebView. The constructor enables JavaScript,
 * hides the vertical scrollbar and installs a CodexUrlClient that holds a reference to this
 * gadget, and subclasses supply load. Scripts reach the view through a UrlLoadRunnable posted to
 * the UI thread, and a MoveTouchListener can be attached or removed on demand.
 */
package fr.cynenex.codex.gadgets;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import fr.cynenex.codex.SessionState;
import fr.cynenex.ui.ConceptWebView;

public abstract class WebViewGadget {
	
	private int mode;
	private android.app.Activity activity;
	private String pageUrl;
	private String title;
	private ConceptWebView webView;
	
	private CodexUrlClient webClient;
	
	public static final int TYPE_PRIMARY = 0;
	public static final int TYPE_SECONDARY = 1;

	abstract public void load();

	
	public WebViewGadget(android.app.Activity activity, ConceptWebView webView) {		
		this.webView = webView;
		this.activity = activity;
		SessionState state = SessionState.getInstance();
		// Skipped while the session has no progress helper yet, so gadgets built before one exists
		// record no progress.
		if (state.progressHelper != null) {
			state.pushProgress();
		}	
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		// setAllowUniversalAccessFromFileURLs was added in API 16, hence the check for versions
		// above 15.
		if (android.os.Build.VERSION.SDK_INT > 15) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		this.webClient = new CodexUrlClient(activity, this);
		webView.setWebViewClient(this.webClient);
	}
	
	public void applyLegacyLayerFix() {
		if(android.os.Build.VERSION.SDK_INT == 15) {		
			// Transparent background rendered with a software layer on API 15
			this.webView.setBackgroundColor(Color.TRANSPARENT);
			
			// A default Paint, so the software layer applies no extra alpha or color filter.
			Paint p = new Paint();
			
			this.getWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, p);
		}
	}
	
	

	public void evaluateScript(String javaScript) {
		// May be called from any thread, because UrlLoadRunnable carries this gadget and the
		// script over to the UI thread.
		activity.runOnUiThread(new UrlLoadRunnable(this, javaScript));
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public android.app.Activity getActivity() {
		return activity;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * Swapping the view here does not carry over the settings or the CodexUrlClient applied in the
	 * constructor.
	 */
	public void setWebView(ConceptWebView webView) {
		this.webView = webView;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public ConceptWebView getWebView() {
		return webView;
	}
	
	/**
	 * Enable touch listener on the view to move or not
	 * the view.
	 * @param enabled: Enable the move of the view
	 */
	public void setTouchListenerEnabled(boolean enabled) {
			// Passing false removes a listener that is already installed.
			if(enabled) {
				this.webView.setOnTouchListener(new MoveTouchListener(this));
			} else {
				this.webView.setOnTouchListener(null);
			}
	}
	
	public int getMode() {
		return mode;
	}	
}
