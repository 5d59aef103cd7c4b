/*
 * Routes navigation and resource requests from the reading WebView. Both shouldOverrideUrlLoading
 * overloads go through handleUrlLoad, which parses the URL and passes it to routeUri; both
 * shouldInterceptRequest overloads go through interceptResource, which decodes the URL and lets
 * WebResourceLoader supply the response. routeUri sorts links into three kinds. Codex-scheme
 * commands are published as events or sent to the gadget panel. File links inside the current book
 * are opened through the LectureController, or handed to PublicationDownloader when they name
 * another .epub. Other links are opened by an external app.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.download2.PublicationDownloader;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;
import fr.cynenex.codex.webview.WebResourceLoader;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client de la WebView de lecture.
 */
public class ReaderWebViewClient extends WebViewClient {


    public static int RESULT_HANDLED = 0;

    public static int RESULT_IGNORED = 1;

    /** Contrôleur hôte de la lecture. */
    private LectureController readerHost;

    /**
     * Construit le client de WebView.
     *
     * @param lecture contrôleur de lecture
     */
    public ReaderWebViewClient(LectureController lecture) {
        this.readerHost = lecture;
    }

    /**
     * Traite une demande de chargement d'URL.
     *
     * @param view la WebView
     * @param url  l'URL demandée
     * @return toujours {@code true}
     */
    private boolean handleUrlLoad(WebView view, String url) {
        // routeUri returns false on every path, so a URL that parses always takes the early return
        // and view.loadUrl is reached only after a URISyntaxException. Returning true tells the
        // WebView the load was handled here.
        try {
            if (!routeUri(new URI(url), view)) {
                return true;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        view.loadUrl(url);
        return true;
    }

    /**
     * Intercepte le chargement d'une ressource.
     *
     * @param view la WebView
     * @param url  l'URL brute interceptée
     * @return réponse de ressource ou {@code null}
     */
    private WebResourceResponse interceptResource(WebView view, String url) {
        WebResourceResponse response = null;
        try {
            // URLDecoder turns '+' into a space, so literal pluses are escaped to %2B first and
            // survive decoding: "a+b%20c" becomes "a%2Bb%20c" and then "a+b c".
            String decodedURI = URLDecoder.decode(url.replace("+", "%2B"), "UTF-8");
            // A null response lets the WebView fetch the resource itself; it also stays null when
            // decoding throws.
            response = WebResourceLoader.shouldInterceptRequest(view, decodedURI);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Route une URI vers la gestion applicative adaptée.
     *
     * @param uri URI à interpréter
     * @param view WebView source
     * @return toujours {@code false}
     */
    private boolean routeUri(URI uri, WebView view) {
        Log.d("URI",uri.toString());
        if (uri.getScheme().compareTo("codex") != 0) {
            try {
                String decoded = URLDecoder.decode(uri.toString(), "UTF-8");
                String[] part = decoded.split("file://");

                if (part.length > 1) {
                    SessionState session = SessionState.getInstance();
                    EpubBook book = session.listener;
                    String homePath = book.getPath();
                    // Pattern.quote makes the book path match literally, so characters such as '.'
                    // are not regex operators. More than one piece means the path holds the book
                    // path followed by more text; otherwise the link is ignored.
                    String[] urlBook = part[1].split(Pattern.quote(homePath));
                    if (urlBook.length > 1) {
                        String[] elements = decoded.split("/");
                        // A link whose last '/' segment is exactly "?" is dropped without
                        // navigating.
                        if (elements[elements.length - 1].compareTo("?") == 0) {
                            return false;
                        } else {
                            String urlItem = "";
                            String anchor = "";
                            // Splits the local path at '#': ".../Text/ch2.xhtml#note3" gives
                            // urlItem ".../Text/ch2.xhtml" and anchor "note3"; with no '#', anchor
                            // stays empty.
                            String[] bodyHref = part[1].split("#");
                            if (bodyHref.length != 0) {
                                urlItem = bodyHref[0];
                            }
                            if (bodyHref.length > 1) {
                                anchor = bodyHref[1];
                            }
                            String[] path = urlItem.split("/");
                            if (path.length > 1) {
                                boolean downloadActive = false;

                                String fileName = path[path.length - 1];
                                // A last path segment containing ".epub" marks a link to another
                                // publication rather than a chapter.
                                if (fileName.contains(".epub")) {
                                    downloadActive = true;
                                }

                                if (downloadActive) {
                                    // Lien vers un autre epub
                                    String firstKeyword = "";
                                    String secondKeyword = "";

                                    // Matches text between square brackets without the brackets.
                                    // The lookarounds capture nothing, so groupCount() is 0 and
                                    // group(0) is the whole match. For the anchor
                                    // "[intro][p12][x]" the loop sets firstKeyword "intro" and
                                    // secondKeyword "p12", and ignores "x".
                                    Pattern pattern = Pattern.compile("(?<=\\[)[^]]+(?=\\])");
                                    if (anchor != null) {
                                        Matcher mat = pattern.matcher(anchor);
                                        while (mat.find()) {
                                            if (firstKeyword.compareTo("") != 0) {
                                                if (secondKeyword.compareTo("") == 0) {
                                                    secondKeyword = mat.group(mat.groupCount());
                                                }
                                            } else {
                                                firstKeyword = mat.group(mat.groupCount());
                                            }
                                        }
                                    }
                                    // The current book is named by the last '/' segment of the
                                    // activity title.
                                    String[] tabPart = session.hostActivity.getCurrentTitle().split("/");

                                    String currentBookPath =  tabPart[tabPart.length-1];

                                    // The download runs on its own thread so the WebView callback
                                    // returns at once.
                                    PublicationDownloader webServer = new PublicationDownloader(currentBookPath, fileName, firstKeyword, secondKeyword);
                                    Thread communicationServer = new Thread(webServer);
                                    communicationServer.start();

                                    return false;
                                }
                            }

                            // Both branches pass urlItem, the path before '#'; only whether an
                            // anchor is present picks the LectureController entry point.
                            if (anchor != null && anchor.compareTo("") != 0) {
                                readerHost.openSearchResultFromMenu(urlItem, anchor);
                            }else{
                                readerHost.openSearchResultAnchored(urlItem, anchor);
                            }
                        }
                    }
                    return false;
                } else{
                    // Links without a local file path, such as http pages, are offered to other
                    // apps through ACTION_VIEW. When no app can handle them, the
                    // ActivityNotFoundException is only logged.
                    Uri webpage = Uri.parse(uri.toString());
                    Intent intent =  new Intent(Intent.ACTION_VIEW,webpage);
                    try {
                        readerHost.getActivity().startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            String host = uri.getHost();
            // codex URIs are commands: the host picks the action and the fragment carries its
            // argument. Any host other than annotation or imageZoom is ignored.
            if (host.compareTo("annotation") != 0) {
                if (host.compareTo("imageZoom") == 0) {
                    String[] th = uri.getFragment().split("=");
                    String pos = th[1];
                    SessionState session = SessionState.getInstance();
                    GadgetManager2 gadgetManager = session.streamTracker.getPanel();
                    gadgetManager.reloadPopupZoom(pos);
                }
            } else {
                String anchor = uri.getFragment();
                // In single-pane mode the annotation anchor itself is published. In dual-pane mode
                // the calling view's page number is sent instead, so the view must be a
                // PageWebView.
                if (!readerHost.isDualPane()) {
                    EventHub events = EventHub.getInstance();
                    events.dataChannel.publish(new Event<>(anchor, EventCodes.EVENT_CODE_80));
                } else {
                    EventHub events = EventHub.getInstance();
                    events.dataChannel.publish(new Event<>("" + ((PageWebView) view).getPageNumber(), EventCodes.EVENT_CODE_83));
                }
            }
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The center page is opened only once the LectureController reports the center as ready.
        if (readerHost.isCenterReady()) {
            readerHost.getCenterLayoutHelper().openPage();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The WebResourceRequest overload, used from API 21, and the String overload for older
        // releases both share interceptResource; URL loading likewise shares handleUrlLoad.
        WebResourceResponse response = interceptResource(view, request.getUrl().toString());
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = interceptResource(view, url);
        return response;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return handleUrlLoad(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrlLoad(view, url);
    }

}
