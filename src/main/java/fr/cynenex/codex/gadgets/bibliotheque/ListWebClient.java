package fr.cynenex.codex.gadgets.bibliotheque;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.catalog.LibraryScreen;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;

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

public class ListWebClient extends WebViewClient {
    /**
     * Supplies the WebView that onPageFinished scripts: the owner's view, not the view passed to
     * the callback.
     */
    private BibliothequeDetailController owner;

    public ListWebClient(BibliothequeDetailController controller) {
        super();
        this.owner = controller;
    }

    /**
     * Returns true on every path, so the WebView never loads a URL itself. Because handleCodexUri
     * returns false on every path, the view.loadUrl below runs only for a URL that fails to parse
     * as a URI.
     */
    private boolean handleUrl(WebView view, String url) {
        Log.d("URL", url);
        try {
            final URI uri = new URI(url);
            final boolean handle = handleCodexUri(uri, view);
            if (!handle) {
                return true;
            }
        } catch (URISyntaxException e2) {
            e2.printStackTrace();
        }
        view.loadUrl(url);
        return true;
    }

    /**
     * Reacts only to the codex scheme; other schemes fall through to false. Each branch needs a
     * non-null fragment, and the method returns false on every path.
     */
    private boolean handleCodexUri(final URI uri, final WebView view) {
        final SessionState session = SessionState.getInstance();
        final EventHub eventHub = EventHub.getInstance();
        if (uri.getScheme().compareTo("codex") == 0) {
            // Mode 0 is private mode. Missing keys read as null, which the sign-in checks below
            // rely on.
            final SharedPreferences savedPrefs = session.hostActivity.getSharedPreferences("MyPrefsFile", 0);
            String login = savedPrefs.getString("login", null);
            String password = savedPrefs.getString("password", null);
            String id_codex = savedPrefs.getString("uuid", null);
            if (uri.getHost().compareTo("publication") == 0) {
                if (uri.getFragment() != null) {
                    try {
                        String fragment = null;
                        // UTF-8 is always supported on Java platforms, so these
                        // UnsupportedEncodingException handlers are not expected to run.
                        fragment = URLDecoder.decode(uri.getFragment(), "UTF-8");
                        // Tagged PUBLICATION_SELECTED, a different event code from the
                        // PUBLICATION_DETAIL that DetailWebClient publishes.
                        Event<String> evt = new Event<>(fragment, EventCodes.PUBLICATION_SELECTED);

                        eventHub.textChannel.publish(evt);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (uri.getHost().compareTo("achatPublication") == 0) {
                if (uri.getFragment() != null) {
                    // play() runs when no uuid is saved and the login or the password is missing.
                    // With a saved uuid, or with both login and password saved, the decoded
                    // fragment goes to displayMessage.
                    if ((login == null || password == null) && id_codex == null) {
                        session.hostActivity.callbacks.play();
                    } else {
                        try {
                            session.hostActivity.callbacks.displayMessage(URLDecoder.decode(uri.getFragment(), "UTF-8"));
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            } else if (uri.getHost().compareTo("telechargerPublication") == 0) {
                if (uri.getFragment() != null) {
                    // Same sign-in rule; a signed-in request passes the decoded fragment to
                    // showError.
                    if ((login == null || password == null) && id_codex == null) {
                        session.hostActivity.callbacks.play();
                    } else {
                        try {
                            session.hostActivity.callbacks.showError(URLDecoder.decode(uri.getFragment(), "UTF-8"));
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            } else if (uri.getHost().compareTo("telechargerPublicationCoupon") == 0) {
                if (uri.getFragment() != null) {
                    String delims = "&";
                    // Parsed as &-separated key=value pairs, so idPublication=7&idCoupon=X gives
                    // rename 7 and X. A pair with no value is skipped, so idCoupon= and a missing
                    // idCoupon both become an empty coupon string. For a=b=c only a mapped to b is
                    // kept.
                    final String[] tokens = uri.getFragment().split(delims);
                    final HashMap<String, String> dico = new HashMap<String, String>();
                    for (int i = 0; i < tokens.length; ++i) {
                        final String item = tokens[i];
                        final String[] splipParams = item.split("=");
                        if (splipParams.length > 1) {
                            dico.put(splipParams[0], splipParams[1]);
                        }
                    }
                    final String idPublication = dico.get("idPublication");
                    String idCoupon = null;
                    idCoupon = dico.get("idCoupon");
                    if (idCoupon == null) {
                        idCoupon = "";
                    }
                    // Without idPublication nothing is dispatched and the method falls through to
                    // false.
                    if (idPublication != null) {
                        try {
                            session.hostActivity.callbacks.rename(URLDecoder.decode(idPublication, "UTF-8"), URLDecoder.decode(idCoupon, "UTF-8"));
                            return false;
                        } catch (UnsupportedEncodingException e9) {
                            e9.printStackTrace();
                        }
                    }
                }
            } else if (uri.getHost().compareTo("detailPublicationAvecCoupon") == 0) {
                if (uri.getFragment() != null) {
                    try {
                        // Shows the detail for the decoded fragment, with an empty string and
                        // "true" as the other two arguments.
                        LibraryScreen.getInstance().getPanel().getLibraryPresenter().showDetail(URLDecoder.decode(uri.getFragment(), "UTF-8"), "", "true");
                    } catch (UnsupportedEncodingException e8) {
                        e8.printStackTrace();
                    }
                }
            } else if (uri.getHost().compareTo("evaluationPublication") == 0) {
                // Same sign-in rule. Here only evaluationPublication reaches remove, whereas
                // DetailWebClient also sends retelechargerExtrait there.
                if (uri.getFragment() != null) {
                    if ((login == null || password == null) && id_codex == null) {
                        session.hostActivity.callbacks.play();
                    } else {
                        try {
                            session.hostActivity.callbacks.remove(URLDecoder.decode(uri.getFragment(), "UTF-8"));
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Wraps Cipher.decrypt to turn the opened file into the stream returned to the WebView.
     */
    private InputStream decodeStream(final FileInputStream fis, final byte[] key) {
        return Cipher.decrypt(fis, key);
    }

    /**
     * Any selected index other than SessionState.landscapeIndex gets the portrait script, so an
     * unset or unknown index shows portrait.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        SessionState session = SessionState.getInstance();
        if (session.selectedIndex != SessionState.landscapeIndex) {
            owner.getWebView().loadUrl("javascript:Codex_PortraitOrientation()");
        } else {
            owner.getWebView().loadUrl("javascript:Codex_LandscapeOrientation()");
        }
    }

    /**
     * Called off the UI thread for every request. It fetches the DAO list each time and checks
     * every publication with key bytes. The first publication whose EpubBook claims the path is
     * served decrypted. Null lets the WebView fetch the resource itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        SessionState session = SessionState.getInstance();

        final DaoManager dao = DaoManager.getInstance();
        final List<Publication> publications = dao.getPublicationDao().getAll();
        if (publications != null) {
            final String tmp = request.getUrl().toString();
            final String url = tmp.substring(7, tmp.length());
            for (int i = 0; i < publications.size(); ++i) {
                final Publication publication = publications.get(i);
                if (publication.getKeyBytes() != null) {
                    final EpubBook hb = new EpubBook(CodexUtils.getDataDirectory() + session.label + "/kiosque/" + publication.getPublicationName() + "/", Cipher.decodeKey(publication.getKeyBytes()));
                    final boolean isCover = hb.isEncryptedResource(url, hb.getPath(), hb.getContent() + "/");
                    if (isCover) {
                        try {
                            final FileInputStream fis = new FileInputStream(new File(url));
                            final InputStream inputStream = this.decodeStream(fis, Cipher.decodeKey(publication.getKeyBytes()));
                            // Labeled image/jpeg with UTF-8 encoding regardless of which resource
                            // matched.
                            final String mimeType = "image/jpeg";
                            final String encoding = "UTF-8";
                            final WebResourceResponse response = new WebResourceResponse(mimeType, encoding, inputStream);
                            return response;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * API 21+ overload; it follows the same path as the String overload below.
     */
    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    /**
     * Older overload; true from handleUrl keeps the WebView from loading the URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        return handleUrl(view, url);
    }
}
