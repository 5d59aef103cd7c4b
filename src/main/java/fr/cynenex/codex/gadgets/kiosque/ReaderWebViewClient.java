package fr.cynenex.codex.gadgets.kiosque;

import android.annotation.TargetApi;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

public class ReaderWebViewClient extends WebViewClient {

	/**
	 * Notified after every finished page, first with sendPublicationList and then with
	 * openPendingPublication.
	 */
	private KioskScreenController callback;
	
	public ReaderWebViewClient(KioskScreenController callback) {
		super();
		
		this.callback = callback;
	}
	
	/**
	 * Returns true on every path, so WebView never loads by itself. Codex links are only
	 * dispatched; other URLs, and URLs that fail to parse, are loaded here with view.loadUrl.
	 */
	private boolean handleUrl (WebView view, String url) {
		Log.d("URL", url);

		try {			
			URI remoteUri = new URI(url);
			
			if (!dispatchCodexUri(remoteUri, view)) {
				return true;
			}
			
		} catch (URISyntaxException e) {
			// The parse error is printed and the URL is still loaded below.
			e.printStackTrace();
		}

		view.loadUrl(url);
		return true;
	}

	// Hands codex:// links over to the application; asks for any other page to be loaded
	private boolean dispatchCodexUri (URI uri, WebView view) {

		SessionState state = SessionState.getInstance();

		// Links in other schemes skip every branch and get a true result from the final return.
		if (uri.getScheme().compareTo("codex") == 0) {

			// Read once per codex link, whatever the host; absent keys give null.
			SharedPreferences identity = state.hostActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			String login = identity.getString("login", null);
			String pass = identity.getString("password", null);
			String uuid = identity.getString("uuid", null);

			if (uri.getHost().compareTo("publication") == 0) {
				
				if (uri.getFragment() != null) {	

					try {
						// Publishes the decoded fragment with EVENT_CODE_16; nothing happens
						// without a fragment.
						EventHub.getInstance().textChannel.publish(new Event<String>(URLDecoder.decode(uri.getFragment(), "UTF-8"), EventCodes.EVENT_CODE_16));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
				}
								
			} else if (uri.getHost().compareTo("detailPublication") == 0) {
				if (uri.getFragment() != null) {

					try {
						// Same as the publication branch, but the decoded fragment is published
						// with EVENT_CODE_82.
						EventHub.getInstance().textChannel.publish(new Event<String>(URLDecoder.decode(uri.getFragment(), "UTF-8"), EventCodes.EVENT_CODE_82));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					
				}								
			} else if (uri.getHost().compareTo("detailPublicationAvecCoupon") == 0) {
				if (uri.getFragment() != null) {

					try {
						// Opens the detail view directly through the kiosk observer, passing an
						// empty string and "true" as the extra arguments.
						KioskScreen.getInstance().getPanel().getKioskObserver().showPublicationDetail(URLDecoder.decode(uri.getFragment(), "UTF-8"), "", "true");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

				}								
			} else if (uri.getHost().compareTo("achatPublication") == 0) {
				if (uri.getFragment() != null) {

					// play() is called only when login or password is missing and no uuid is
					// stored; a stored uuid, or both credentials, sends the decoded fragment to
					// displayMessage instead. Example: login null, uuid "u1" gives displayMessage.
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

					// Same credential rule; the decoded fragment goes to showError.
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
			
			} else if (uri.getHost().compareTo("telechargerPublicationCoupon") == 0) {
				if (uri.getFragment() != null) {

					
					// Splits "idPublication=7&idCoupon=C1" into {idPublication=7, idCoupon=C1}.
					// Pieces without a value are dropped, anything after a second '=' is lost, and
					// a repeated key keeps its last value.
					String[] parts = uri.getFragment().split("&");
					
					HashMap<String, String> dictionary = new HashMap<String, String>();
					
					for (String entry : parts) {
						String[] tmp = entry.split("=");
						
						if (tmp.length > 1) {
							dictionary.put(tmp[0], tmp[1]);
						}
					}
					
					String ref = dictionary.get("idPublication");
					String couponRef = dictionary.get("idCoupon");
					
					// A missing coupon becomes an empty string; without idPublication, rename is
					// never called.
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
			} else if (uri.getHost().compareTo("remboursementPublication") == 0) {
				if (uri.getFragment() != null) {

					// Same credential rule; the decoded fragment goes to addTrack.
					if (login == null || pass == null) {
						if (uuid == null) {
							state.hostActivity.callbacks.play();
						} else {
							try {
								state.hostActivity.callbacks.addTrack(URLDecoder.decode(uri.getFragment(), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}						
					} else {
						try {
							state.hostActivity.callbacks.addTrack(URLDecoder.decode(uri.getFragment(), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

				}								
			} else if (uri.getHost().compareTo("evaluationPublication") == 0 || uri.getHost().compareTo("retelechargerExtrait") == 0) {
				// Both evaluationPublication and retelechargerExtrait end here and call remove
				// with the decoded fragment, under the same credential rule.
				if (uri.getFragment() != null) {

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
			} 
		}

		// False for every codex link, even one whose host matched no branch, so handleUrl loads
		// nothing for it.
		return uri.getScheme().compareTo("codex") != 0;
	}	

	/**
	 * Wraps the file stream in Cipher's decrypting stream, which WebView reads as the response
	 * body.
	 */
	private InputStream decryptStream (FileInputStream stream, byte[] key) {
		InputStream result = Cipher.decrypt(stream, key);
		return result;
	}	
	
	@Override
	public void onPageFinished(WebView view, String url) {
		SessionState state = SessionState.getInstance();
		
		// Any selectedIndex other than SessionState.landscapeIndex selects the portrait script,
		// which runs in the view that just finished.
		if (state.selectedIndex != SessionState.landscapeIndex) {
			view.loadUrl("javascript: Codex_PortraitOrientation();");
		} else {
			view.loadUrl("javascript: Codex_LandscapeOrientation();");
		}

		// we have page showing
		callback.sendPublicationList();
		// Runs after the list is sent, on every finished page and not only on the kiosk screen.
		callback.openPendingPublication();
		
		
		// Exact match on the bundled kiosk screen asset URL; only that page sends message 5 to the
		// host activity's handler.
		if (url.compareTo("file:///android_asset/Codex/Ressources/Gadgets/KiosqueEcran/kiosque-ecran.html") == 0) {
			SessionState.getInstance().hostActivity.handler.sendEmptyMessage(5);
		}

	}

	@Override
	public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request) {
		
		WebResourceResponse response = null;

		SessionState state = SessionState.getInstance();
		DaoManager model = DaoManager.getInstance();		

		// Queried on each intercepted request; a null list returns null and WebView loads the
		// resource itself.
		List<Publication> publications = model.getPublicationDao().getAll();
		
		if (publications == null) {
			return null;
		}

		String urlStr = request.getUrl().toString();				
		String path = urlStr.substring("file://".length(), urlStr.length());

		for (Publication publication : publications) {
			
			// Publications with no key bytes are skipped, since their files cannot be decrypted.
			if (publication.getKeyBytes() == null) {
				continue;
			}
			
			// A book is built for each keyed publication on every request, rooted at the data
			// directory, the session label, "/kiosque/" and the publication name.
			EpubBook book = new EpubBook(CodexUtils.getDataDirectory() + state.label + "/kiosque/" + publication.getPublicationName() + "/",
					Cipher.decodeKey(publication.getKeyBytes()));
			
			if (book.isEncryptedResource(path, book.getPath(), book.getContent() + "/")) {
				try {

					// The first publication that claims the path wins and its file is returned
					// decrypted, always typed image/jpeg; if opening fails, the exception is
					// printed and later publications are still tried.
					FileInputStream fileInputStream = new FileInputStream(new File(path));

					InputStream inputStream = decryptStream(fileInputStream, Cipher.decodeKey(publication.getKeyBytes()));

					// Construct the resource response
					response = new WebResourceResponse("image/jpeg", "UTF-8", inputStream);

					return response; 
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
		
		// Null when no publication claims the path, leaving WebView to load it unchanged.
		return response;
	}	
	
	
	/**
	 * Request-object overload for API 21 and up; like the String form below, it defers to
	 * handleUrl, whose true result keeps WebView from loading the URL itself.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return handleUrl(view, request.getUrl().toString());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleUrl(view, url);
	}
	

}
