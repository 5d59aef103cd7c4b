/*
 * Serves as the WebView client for the about page and hands link taps to another app through an
 * ACTION_VIEW intent instead of loading them in place. When a page finishes, it pops the "commun"
 * progress entry. Both forms of shouldOverrideUrlLoading route to handleUrl.
 */
package fr.cynenex.codex.gadgets.apropos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.SessionState;

import java.net.URI;
import java.net.URISyntaxException;

public class ExternalLinkClient extends WebViewClient
{
	public ExternalLinkClient(Activity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView webView, String url)  
	{  
  		SessionState.getInstance().popProgress("commun");			 
	}
	private boolean handleUrl(WebView webView, String url)
	{
		SessionState state = SessionState.getInstance();
		// A tap is acted on only while state.ready is false; otherwise the call returns true and
		// the tap does nothing.
		if (state.ready == false)
		{
			try
			{
				URI uri = new URI(url);
		
				// openExternally returns false after starting the intent, so a parsable URL ends
				// here and only an unparsable one reaches loadUrl below.
				if (openExternally (uri, webView) == false)
					return true;
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}
			webView.loadUrl(url);
		}
		
		// Returning true keeps the WebView from loading the URL by itself in every case.
		return true;
	}
	private boolean openExternally (URI uri, WebView webView)
	{
		Log.d("URI",uri.toString());
		Uri url = Uri.parse(uri.toString());
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		activity.startActivity(intent);
		
		return false;
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView,WebResourceRequest request)
	{
		return handleUrl(webView, request.getUrl().toString());
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) 
    {
		return handleUrl(view, url);
	}
	
	private Activity activity;
}
