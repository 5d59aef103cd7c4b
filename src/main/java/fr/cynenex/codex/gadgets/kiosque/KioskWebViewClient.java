package fr.cynenex.codex.gadgets.kiosque;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.catalog.KioskScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class KioskWebViewClient extends WebViewClient {

	/**
	 * onPageFinished runs the orientation script on this controller's WebView, not on the view
	 * passed to the callback.
	 */
	private PublicationDetailController bridge;
	/**
	 * Cleared by handleUrl just before it loads a URL and set by onPageFinished, so it stays false
	 * until the first page finishes.
	 */
	private boolean pageLoaded = false;
	
	public KioskWebViewClient(Activity context, PublicationDetailController bridge) {
		super();
		this.bridge = bridge;
	}
	
	/**
	 * Returns true on every path, so WebView never loads the URL by itself. A parsed URI goes to
	 * dispatchCodexUri, which here returns false for any input, so parsed URLs are only
	 * dispatched; the view loads the URL itself only when URI parsing throws.
	 */
	private boolean handleUrl (WebView view, String url) {
		Log.d("URL", url);

		try {			
			URI remoteUri = new URI(url);
			
			if (!dispatchCodexUri(remoteUri, view)) {
				return true;
			}
			
		} catch (URISyntaxException e) {
			// A malformed URL is printed and falls through to the loading step below.
			e.printStackTrace();
		}

		// Cleared so the flag reads false until onPageFinished runs for this new load.
		pageLoaded = false;
		view.loadUrl(url);
		return true;
	}

	// Hands codex:// links over to the application; never asks for the page to be loaded
	private boolean dispatchCodexUri (URI uri, WebView view) {

		SessionState state = SessionState.getInstance();

		// Only the codex scheme is acted on; another scheme, or a codex host matched by no branch,
		// leads to no action and a false return.
		if (uri.getScheme().compareTo("codex") == 0) {

			// Credentials are read for every codex link, whatever the host, and each defaults to
			// null when its key is absent.
			SharedPreferences identity = state.hostActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			String login = identity.getString("login", null);
			String pass = identity.getString("password", null);
			String uuid = identity.getString("uuid", null);

			if (uri.getHost().compareTo("publication") == 0) {
				if (uri.getFragment() != null) {
					
					try {
						// Publishes the URL-decoded fragment with EVENT_CODE_16 on the shared text
						// channel; a link without a fragment does nothing.
						EventHub.getInstance().textChannel.publish(new Event<String>(URLDecoder.decode(uri.getFragment(), "UTF-8"), EventCodes.EVENT_CODE_16));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			} else if (uri.getHost().compareTo("achatPublication") == 0) {
				if (uri.getFragment() != null) {
					// play() runs only when login or password is missing and no uuid is stored;
					// otherwise the decoded fragment goes to displayMessage. Example: login set,
					// password null, uuid "u1" gives displayMessage.
					if (login == null || pass == null) {
						if (uuid == null) {
							state.hostActivity.callbacks.play();							
						} else {
							try {
								state.hostActivity.callbacks.displayMessage(URLDecoder.decode(uri.getFragment(), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					} else {
						try {
							state.hostActivity.callbacks.displayMessage(URLDecoder.decode(uri.getFragment(), "UTF-8"));							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}							
			} else if (uri.getHost().compareTo("telechargerPublication") == 0) {
				if (uri.getFragment() != null) {

					// Same credential rule as the purchase branch, but the decoded fragment goes
					// to showError.
					if (login == null || pass == null) {
						if (uuid == null) {
							state.hostActivity.callbacks.play();
						} else {
							try {
								state.hostActivity.callbacks.showError(URLDecoder.decode(uri.getFragment(), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}						
					} else {
						try {
							state.hostActivity.callbacks.showError(URLDecoder.decode(uri.getFragment(), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					
				}								
			} else if (uri.getHost().compareTo("evaluationPublication") == 0) {
				if (uri.getFragment() != null) {

					// Same credential rule again; here the decoded fragment is passed to remove.
					if (login == null || pass == null) {
						if (uuid == null) {
							state.hostActivity.callbacks.play();
						} else {
							try {
								state.hostActivity.callbacks.remove(URLDecoder.decode(uri.getFragment(), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}						
					} else {
						try {
							state.hostActivity.callbacks.remove(URLDecoder.decode(uri.getFragment(), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
						
					
				}								
			} else if (uri.getHost().compareTo("detailPublicationAvecCoupon") == 0) {
				if (uri.getFragment() != null) {

					try {
						// Opens the detail view through the kiosk screen's observer, with an empty
						// string and "true" as the two extra arguments.
						KioskScreen.getInstance().getPanel().getKioskObserver().showPublicationDetail(URLDecoder.decode(uri.getFragment(), "UTF-8"), "", "true");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

				}								
			} else if (uri.getHost().compareTo("telechargerPublicationCoupon") == 0) {
				if (uri.getFragment() != null) {

					// Splits the fragment into key=value pairs on '&'. Example:
					// "idPublication=42&idCoupon=X9" gives {idPublication=42, idCoupon=X9}. A
					// piece with no '=' or an empty value such as "idCoupon=" is dropped, "a=b=c"
					// keeps only a=b, and a repeated key keeps its last value.
					String parts[] = uri.getFragment().split("&");
					HashMap<String, String> dictionary = new HashMap<String, String>();

					for (String part : parts) {
						String[] keyValue = part.split("=");
						
						if (keyValue.length > 1) {
							dictionary.put(keyValue[0], keyValue[1]);
						}
					}
					
					String ref = dictionary.get("idPublication");
					String couponRef = dictionary.get("idCoupon");
					
					// A missing coupon becomes an empty string so rename always gets two strings;
					// a missing idPublication skips the call.
					if (couponRef == null) {
						couponRef = "";
					}
					
					if (ref != null) {
						try {
							state.hostActivity.callbacks.rename(URLDecoder.decode(ref, "UTF-8"), URLDecoder.decode(couponRef, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
										
				}			
			} 
		}

		return false;
	}

	/**
	 * Wraps the file stream in Cipher's decrypting stream; WebView reads the returned stream as
	 * the response body.
	 */
	private InputStream decryptStream (FileInputStream stream, byte[] key) {
		InputStream result = Cipher.decrypt(stream, key);
		return result;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		pageLoaded = true;

		SessionState state = SessionState.getInstance();
		// Any selectedIndex other than SessionState.landscapeIndex counts as portrait.
		if (state.selectedIndex != SessionState.landscapeIndex) {
			bridge.getWebView().loadUrl("javascript:Codex_PortraitOrientation()");
		} else {
			bridge.getWebView().loadUrl("javascript:Codex_LandscapeOrientation()");
		}
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request) {

		WebResourceResponse response = null;

		SessionState state = SessionState.getInstance();
		DaoManager model = DaoManager.getInstance();

		// Fetched from the DAO on each intercepted request; a null list returns null, so WebView
		// loads the resource normally.
		List<Publication> publications = model.getPublicationDao().getAll();
		EpubBook book;

		if (publications == null) {
			return null;
		}

		String urlStr = request.getUrl().toString();				
		String path = urlStr.substring("file://".length(), urlStr.length());

		for (int index = 0 ; index < publications.size() ; index++ ) {

			Publication publication = publications.get(index);

			// A publication without key bytes cannot be decrypted and is skipped.
			if (publication.getKeyBytes() == null) {
				continue;
			}

			// The book root is the data directory, then the session label, "/kiosque/", the
			// publication name and a trailing slash.
			book = new EpubBook(CodexUtils.getDataDirectory() + state.label + "/kiosque/" + publication.getPublicationName() + "/",
					Cipher.decodeKey(publication.getKeyBytes()));

			if (book.isEncryptedResource(path, book.getPath(), book.getContent() + "/")) {
				try {

					// The first publication that claims the path has its file opened and returned
					// decrypted, always typed image/jpeg. If the file cannot be opened, the error
					// is printed and the loop goes on to the next publication.
					FileInputStream fileInputStream = new FileInputStream(new File(path));

					InputStream inputStream = decryptStream(fileInputStream, Cipher.decodeKey(publication.getKeyBytes()));

					// Construct the resource response
					response = new WebResourceResponse("image/jpeg", "UTF-8", inputStream);

					return response; 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}				
			}
		}

		// Still null when no keyed publication claims the path, so WebView loads the resource
		// unchanged.
		return response;
	}
	
	/**
	 * Request-object overload for API 21 and up; both overloads go through handleUrl, whose true
	 * result stops WebView from loading the URL itself.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return handleUrl(view, request.getUrl().toString());
	}

	/**
	 * String overload, used on platform versions that lack the request-object form.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleUrl(view, url);
	}
}
