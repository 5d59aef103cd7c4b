package fr.cynenex.codex.gadgets.bibliotheque2;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import fr.cynenex.codex.AnimationRes;
import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class BibliothequeWebViewClient extends WebViewClient
{
	public BibliothequeWebViewClient(BibliothequeGadget gadget)
	{
		super();
		this.gadget = gadget;
	}
	
	private boolean handleUrl (WebView webView, String url)
	{
		try {

      Log.d("URL", url);
      boolean l_bReady= this.pageLoaded;
			URI uri = new URI(url);
		
			// handleCodexUri returns false on every path, so any URL that parses returns true here
			// and is never loaded; only a URISyntaxException reaches loadUrl below.
			if (!handleCodexUri (uri, webView))
			{
				return true;
			}
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		// Cleared before a new load starts and set again in onPageFinished.
		this.pageLoaded= false;
		webView.loadUrl (url);
		
		return true;
	}
	private boolean handleCodexUri (URI uri, WebView webView)
	{
		SessionState state = SessionState.getInstance();
		
		// Schemes other than codex fall through to the final false with no action.
		if (uri.getScheme().compareTo ("codex") == 0)
		{
    		if (uri.getHost().compareTo("ecran") == 0)
    		{
    			if (uri.getFragment() == null)
    			{
    			}
    			else if (uri.getFragment().compareTo("bibliotheque") == 0)
    			{
    			RelativeLayout l_sceneout = null;
    			// Screen choice: when ready, the consultation screen; when not ready but
    			// initialized, the library screen; when neither but fullscreen, the home screen;
    			// otherwise none.
    			if (!SessionState.getInstance().getHostActivity().isReady())
    			{
    				if (!SessionState.getInstance().getHostActivity().isInitialized())
    				{					
    					if (SessionState.getInstance().getHostActivity().isFullscreen())
    						l_sceneout = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranAccueil);
    				}
    				else
    					l_sceneout = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranBibliotheque);
    			}
    			else
    				l_sceneout =(RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranConsultation);
    			
    			
                Animation animation = AnimationUtils.loadAnimation(SessionState.getInstance().hostActivity, AnimationRes.fade_in );
                
    			    animation.setAnimationListener(new FadeEndListener(this));
    			
    			// With no screen chosen, the animation never starts, so its listener never
    			// publishes event 69.
    			if (l_sceneout != null)
    				l_sceneout.startAnimation(animation);
    			
    			return false;
    		}
    		}
    		else
    			if (uri.getHost().compareTo("publication") == 0)
    			{
            if (uri.getFragment() != null && uri.getFragment().compareTo("") != 0) {
              RelativeLayout l_sceneout = null;
              if (!SessionState.getInstance().getHostActivity().isReady())
              {
                if (!SessionState.getInstance().getHostActivity().isInitialized()) {
                  if (SessionState.getInstance().getHostActivity().isFullscreen())
                    l_sceneout = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranAccueil);
                } else
                  l_sceneout = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranBibliotheque);
              } else
                l_sceneout = (RelativeLayout) SessionState.getInstance().hostActivity.findViewById(ViewIdRes.ecranConsultation);


              Animation animation = AnimationUtils.loadAnimation(SessionState.getInstance().hostActivity, AnimationRes.fade_in);

              // The listener keeps the URI, so the fragment is read when the fade ends.
              animation.setAnimationListener(new PublicationFadeListener(this, uri));
              l_sceneout.startAnimation(animation);
            }
    				return false;
    			}
    			else
    				if (uri.getHost().compareTo("fileExplorer") == 0)
    				{
    					state.hostActivity.handler.sendEmptyMessage(9);
    				}
		}
		
		return false;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) 
	{
      return handleUrl (webView, url);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) 
	{
      return handleUrl (view, request.getUrl().toString());
	}
	
	private InputStream decryptStream(FileInputStream stream, byte[] keycode)
	{
		return Cipher.decrypt (stream, keycode);
	}
	
	// Serves encrypted publication resources decrypted from disk
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
	{
		SessionState state = SessionState.getInstance();
		DaoManager manager=DaoManager.getInstance();
		// Every intercepted request reads all publications from the DAO; if the DAO returns null,
		// null is returned and the WebView loads the resource normally.
		List<Publication> listpub =manager.getPublicationDao().getAll();
		
		if (listpub != null)
		{
			String url = request.getUrl().toString();
			String shortUrl = url.length() >= "file://".length() ? url.substring("file://".length(), url.length()) : url;
			for (int pos = 0; pos < listpub.size(); pos++)
			{
				Publication book = listpub.get(pos);
				if (book.getKeyBytes() != null)
				{
					// Each keyed publication's EPUB is opened at the data directory, then the
					// session label, then kiosque and the publication name, with the decoded key.
					EpubBook epub = new EpubBook ( CodexUtils.getDataDirectory() + state.label + "/kiosque/" + book.getPublicationName()+ "/", Cipher.decodeKey(book.getKeyBytes()));
			
					
					if (epub.isEncryptedResource(shortUrl, epub.getPath(),epub.getContent() + "/"))
					{
			
						try {
							InputStream is = decryptStream(new FileInputStream(new File(shortUrl)), Cipher.decodeKey(book.getKeyBytes()));
							
							// The first publication that claims the file returns it decrypted,
							// with the type image/jpeg for every resource; if the file is missing
							// the loop moves on, and with no match the method returns null.
							return new WebResourceResponse("image/jpeg", "UTF-8", is);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}
		
			
		return null;
		
	}
 
	 @Override  
	 public void onPageFinished(WebView webView, String url)  
	 {  
		SessionState state = SessionState.getInstance();
		this.pageLoaded= true;
		
			// The orientation is applied from selectedIndex; any other value leaves the page as it
			// is.
			if (state.selectedIndex ==  SessionState.landscapeIndex)
				webView.loadUrl("javascript: Codex_landscape();");
			else 
				if (state.selectedIndex == SessionState.portraitIndex)
					webView.loadUrl("javascript: Codex_portrait();");
		// This runs after each finished load, so every reload receives the recent-items list
		// again.
		gadget.refreshNavigation();  
     	state.popProgress("commun");
	 }  
	
	/**
	 * True between onPageFinished and the next load started through handleUrl.
	 */
	private boolean pageLoaded = false;
	private BibliothequeGadget gadget;

	
}
