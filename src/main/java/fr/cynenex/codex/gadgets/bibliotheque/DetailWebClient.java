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
import fr.cynenex.codex.gadgets.WebViewGadget;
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

public class DetailWebClient extends WebViewClient {
    /**
     * Set true by onPageFinished and reset to false just before handleUrl loads a URL itself, so
     * it stays false while a load started here is in progress.
     */
    private boolean pageLoaded = false;
    /**
     * Receives sendPublicationList after every finished page load.
     */
    private BibliothequePortraitController callback;

    public DetailWebClient(final BibliothequePortraitController callback) {
        super();
        this.callback = callback;
    }

    /**
     * Returns true on every path, so the WebView never loads the URL on its own. handleCodexUri
     * returns false on every path, so for a parseable URL this returns right after it without
     * loading anything. view.loadUrl is reached only when the URL fails to parse as a URI, after
     * the stack trace is printed.
     */
    private boolean handleUrl(WebView view, String url) {
        final boolean pageLoadedTmp = pageLoaded;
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
        pageLoaded = false;
        view.loadUrl(url);
        return true;
    }

    /**
     * Acts on the codex scheme only; any other scheme falls through to false. The host names the
     * action and the fragment holds its argument, and every branch does nothing when the fragment
     * is null. The method returns false on every path, including right after the coupon branch
     * dispatches.
     */
    private boolean handleCodexUri(final URI uri, final WebView view) {
        final SessionState session = SessionState.getInstance();
        final EventHub eventHub = EventHub.getInstance();
        if (uri.getScheme().compareTo("codex") == 0) {
            // Mode 0 is private mode. A missing login, password or uuid comes back as null, which
            // the sign-in checks below depend on.
            final SharedPreferences savedPrefs = session.hostActivity.getSharedPreferences("MyPrefsFile", 0);
            String login = savedPrefs.getString("login", null);
            String password = savedPrefs.getString("password", null);
            String id_codex = savedPrefs.getString("uuid", null);
            if (uri.getHost().compareTo("publication") == 0) {
                if (uri.getFragment() != null) {
                    // Posted to the host activity's UI thread, where UriFragmentRunnable decodes
                    // the fragment and opens it through LibraryScreen.fadeOutAndOpen.
                    session.hostActivity.runOnUiThread(new UriFragmentRunnable(this, uri));
                }
            } else if (uri.getHost().compareTo("detailPublication") == 0) {
                if (uri.getFragment() != null) {
                    try {
                        String fragment = null;
                        // UTF-8 is a charset every Java platform must support, so the
                        // UnsupportedEncodingException handlers in this method are not expected to
                        // run.
                        fragment = URLDecoder.decode(uri.getFragment(), "UTF-8");
                        // The decoded fragment goes out on the text channel tagged
                        // PUBLICATION_DETAIL.
                        Event<String> evt = new Event<>(fragment, EventCodes.PUBLICATION_DETAIL);

                        eventHub.textChannel.publish(evt);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (uri.getHost().compareTo("detailPublicationAvecCoupon") == 0) {
                if (uri.getFragment() != null) {
                    try {
                        // Shows the detail for the decoded fragment, with an empty string and the
                        // string "true" as the other two arguments.
                        LibraryScreen.getInstance().getPanel().getLibraryPresenter().showDetail(URLDecoder.decode(uri.getFragment(), "UTF-8"), "", "true");
                    } catch (UnsupportedEncodingException e8) {
                        e8.printStackTrace();
                    }
                }
            } else if (uri.getHost().compareTo("effacerPublication") == 0) {
                if (uri.getFragment() != null) {
                    try {
                        session.hostActivity.callbacks.playTrack(URLDecoder.decode(uri.getFragment(), "UTF-8"));
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (uri.getHost().compareTo("conseillerPublication") == 0) {
                if (uri.getFragment() != null) {
                    try {
                        // Builds and offers a recommendation mail for the publication whose id is
                        // the decoded fragment.
                        ShareMailHelper.sendRecommendationByMail(session.hostActivity, URLDecoder.decode(uri.getFragment(), "UTF-8"));
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (uri.getHost().compareTo("telechargerPublication") == 0) {
                if (uri.getFragment() != null) {
                    // play() runs when no uuid is saved and the login or the password is missing;
                    // otherwise the decoded fragment goes to showError. For example, a saved login
                    // and password with no uuid still reaches showError, and so does a saved uuid
                    // with no login.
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
                    // The fragment is read as &-separated key=value pairs.
                    // idPublication=42&idCoupon=ABC yields 42 and ABC. A pair with no value, such
                    // as idCoupon=, is dropped, a=b=c keeps only a mapped to b, and a repeated key
                    // keeps its last value.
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
                    // A missing or valueless coupon becomes an empty string, so rename always gets
                    // a non-null second argument.
                    if (idCoupon == null) {
                        idCoupon = "";
                    }
                    // Without idPublication nothing is dispatched.
                    if (idPublication != null) {
                        try {
                            session.hostActivity.callbacks.rename(URLDecoder.decode(idPublication, "UTF-8"), URLDecoder.decode(idCoupon, "UTF-8"));
                            return false;
                        } catch (UnsupportedEncodingException e9) {
                            e9.printStackTrace();
                        }
                    }
                }
            } else if (uri.getHost().compareTo("evaluationPublication") == 0 || uri.getHost().compareTo("retelechargerExtrait") == 0) {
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
            } else if (uri.getHost().compareTo("fileExplorer") == 0) {
            }
        }
        return false;
    }

    /**
     * Wraps Cipher.decrypt; shouldInterceptRequest uses it to turn the file stream into the stream
     * handed to the WebView.
     */
    private InputStream decodeStream(final FileInputStream fis, final byte[] key) {
        return Cipher.decrypt(fis, key);
    }

    /**
     * TYPE_PRIMARY runs Codex_landscape, TYPE_SECONDARY runs Codex_portrait, and any other
     * selected index runs neither. The script is queued before sendPublicationList, which is
     * called on every finished load.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        SessionState session = SessionState.getInstance();
        pageLoaded = true;

        if (session.selectedIndex == WebViewGadget.TYPE_PRIMARY) {
            view.loadUrl("javascript: Codex_landscape();");
        } else if (session.selectedIndex == WebViewGadget.TYPE_SECONDARY) {
            view.loadUrl("javascript: Codex_portrait();");
        }

        callback.sendPublicationList();
    }

    /**
     * WebView calls this for each resource request, on a thread other than the UI thread. It
     * fetches all publications from the DAO on every call. For each publication with key bytes, it
     * builds an EpubBook over <data dir><label>/kiosque/<name>/ and asks whether the requested
     * path is one of its encrypted resources. The first match is answered with a decrypted stream.
     * Returning null lets the WebView load the request normally.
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
                            // The cover on disk is fed through Cipher.decrypt with the
                            // publication's decoded key before it reaches the page.
                            final InputStream inputStream = this.decodeStream(fis, Cipher.decodeKey(publication.getKeyBytes()));
                            // The response is labeled image/jpeg with UTF-8 encoding whatever
                            // resource matched.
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
     * API 21+ overload; it takes the URL from the request and follows the same path as the String
     * overload.
     */
    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    /**
     * Older overload. Both overloads return handleUrl's result, and true stops the WebView from
     * loading the URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        return handleUrl(view, url);
    }
}
