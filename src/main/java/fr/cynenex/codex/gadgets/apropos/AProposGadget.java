/*
 * Shows the about page in a transparent WebView and writes the app's version name and version code
 * into its HTML. The constructor first reads both values from the package manager. It then picks
 * the page folder from string resources and calls loadPage, which reads the file, replaces the
 * numeroVersion and numeroBuild markers and loads the result. Link taps in the page go to
 * ExternalLinkClient.
 */
package fr.cynenex.codex.gadgets.apropos;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.ui.ConceptWebView;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class AProposGadget extends WebViewGadget implements Observer 
{
	private String versionName;
	private int versionCode;
	
	public AProposGadget (Activity activity, ConceptWebView webView)
	{
		super (activity, webView);
		
		webView.setBackgroundColor(Color.TRANSPARENT);
        setTouchListenerEnabled( true );
        // The client is installed before any page is loaded, so links in the first page already go
        // through it.
        webView.setWebViewClient(new ExternalLinkClient (activity));
		try {
			// Both values must be set before loadPage below, since loadPage writes them into the
			// page; if the package lookup fails they keep their defaults of null and 0.
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String sassets = activity.getString(StringRes.assets);
		String sbase= activity.getString(StringRes.base_url);
		String sressources = activity.getString(StringRes.url_ressources);
		String sapropos = activity.getString(StringRes.url_APropos);
		
		// Any assets value other than exactly "true" puts the session label between the base URL
		// and the resources path.
		if (sassets.compareTo("true") != 0)
		{
			loadPage(sbase + SessionState.getInstance().label + sressources+"Gadgets/APropos/", sapropos);
		}
		else
		{
			loadPage(sbase + sressources+"Gadgets/APropos/", sapropos);
	
		}
	}
	
    // Removes every occurrence of field and inserts value where the first one was
    private String replacePlaceholder (String html,String value,String field){
    	// field is used as a regular expression. For "a numeroVersion b" with value "2.1" the
    	// pieces are "a " and " b", and the result is "a 2.1 b"; with no match there is one piece,
    	// so value lands at the end of html.
    	String arr[]=html.split(field);
    	arr[0]+=value;
    	
    	String res="";
    	for (int i=0;i<arr.length;i++){
    		res+=arr[i];
    	}
    	return res;
    }
    
    public void loadPage(String baseurl,String page)
    {
        try {
            String data = CodexUtils.readContent(getActivity(), baseurl + page );
            CodexUtils.resetBuffer();
            String newData= replacePlaceholder(data,versionName,"numeroVersion");
            String     newData1= replacePlaceholder(newData,""+ versionCode,"numeroBuild");
            // The folder URL is the base, so relative links and images in the page resolve against
            // the gadget folder; on IOException the WebView keeps whatever it showed.
            getWebView().loadDataWithBaseURL(baseurl, newData1, "text/html", "UTF-8", "about:blank");
        } catch (IOException e) {
            Log.d("error", "loading file");
            e.printStackTrace();
        }
    }
	public void handleEvent(int eventCode)
	{
		
	}

    @Override
    public void load() {    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Only Event payloads are forwarded; any other data passed by the Observable is ignored.
        if ( data instanceof Event)
            handleEvent(((Event) data).getCode());
    }
}
