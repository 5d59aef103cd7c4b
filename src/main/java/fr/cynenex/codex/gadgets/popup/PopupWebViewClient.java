/*
 * Decides what happens when a link in the popup page is followed. A link whose file part contains
 * the current book's path closes the popup. It then either starts a background download of another
 * EPUB, using up to two bracketed positions taken from the fragment, or opens the target in the
 * reader through the lecture controller. Any other link goes to the system as a browsable
 * ACTION_VIEW intent. Resource requests go to WebResourceLoader, and a finished page load shows
 * the popup.
 */
package fr.cynenex.codex.gadgets.popup;

import android.annotation.TargetApi;
import android.app.Activity;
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
import fr.cynenex.codex.webview.WebResourceLoader;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PopupWebViewClient extends WebViewClient {

    private Activity activity;
    /**
     * The popup gadget, used here only for showPopup and hidePopup.
     */
    private PopupGadget clickListener;

    public PopupWebViewClient(Activity a, PopupGadget clickListener) {
        activity = a;
        this.clickListener = clickListener;
    }

    private boolean handleUrl(WebView view, String url) {
        Log.d("URL", url);
        try {
            URI nouvelleUri = new URI(url);

            boolean stopLoading = handleUri(nouvelleUri, view);

            if (stopLoading) {
                // Retour de handleUri === true, on charge la page souhaité
                view.loadUrl(url);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // En cas d'erreur, on charge normalement la page
            view.loadUrl(url);
        }

        // Returning true tells the WebView not to navigate by itself; the page changes only
        // through the explicit loadUrl calls above.
        return true;
    }

    private boolean handleUri(URI url, WebView view){
        // Récupération de la session
        SessionState session = SessionState.getInstance();

        String fullUrl = url.toString();
        String[] splitedFullUrl = fullUrl.split("file://");
        if(splitedFullUrl.length > 1 && splitedFullUrl[1].split(session.listener.getPath()).length>1) {
            clickListener.hidePopup();
            boolean rebuiltFileNamePresent;

            String[] urlSplit = fullUrl.split("/");

            rebuiltFileNamePresent = urlSplit[urlSplit.length - 1].compareTo("?") != 0;

            String fragment = url.getFragment();
            String path = url.getPath();

            if (!rebuiltFileNamePresent) {
                return false;
            } else {


                // Lien vers un fichier epub
                {
                    // idx is the index of the last path segment: "/a.epub" splits into "" and
                    // "a.epub", giving 1. A path with nothing after the root gives 0 or less and
                    // skips the EPUB check.
                    int idx = path.split("/").length - 1;
                    if (idx > 0) {
                        String fileName = url.getPath().split("/")[idx];
                        if (fileName.contains(".epub")) {

                            // The pattern matches text between square brackets. For a fragment
                            // "x[p1]y[p2]z[p3]" the first match sets cfi1 to "p1" and the second
                            // sets cfi2 to "p2", while later matches are ignored. groupCount() is
                            // 0, so group returns the whole match.
                            Pattern pattern = Pattern.compile("(?<=\\[)[^]]+(?=\\])");
                            String cfi1 = "";
                            String cfi2 = "";
                            if (fragment != null) {
                                Matcher m = pattern.matcher(fragment);
                                while (m.find()) {
                                    if (cfi1.compareTo("") != 0) {
                                        if (cfi2.compareTo("") == 0) {
                                            cfi2 = m.group(m.groupCount());
                                        }
                                    } else {
                                        cfi1 = m.group(m.groupCount());
                                    }
                                }
                            }
                            String hostPubName = session.hostActivity.getCurrentTitle();
                            // The publication id is the last "/" segment of the host's current
                            // title, e.g. "shelf/book42" gives "book42".
                            String publicationId = hostPubName.split("/")[hostPubName.split("/").length - 1];
                            // The download runs on its own thread, so the WebView callback returns
                            // at once.
                            PublicationDownloader downloader = new PublicationDownloader(publicationId, fileName, cfi1, cfi2);
                            Thread t = new Thread(downloader);
                            t.start();

                            return false;
                        }
                    }
                }

                session.listener.getPath();

                // Chargement d'une nouvelle page lors de la lecture
                if (fragment != null && fragment.compareTo("") != 0) {
                    SessionState.getInstance().streamTracker.getPanel().getLectureController()
                            .openSearchResultAnchored(path, fragment);
                } else {
                    SessionState.getInstance().streamTracker.getPanel().getLectureController()
                            .openSearchResultFromMenu(path, fragment);
                }
            }
        } else {
            // Links outside the current book go to another app through a browsable ACTION_VIEW
            // intent; when no app can handle it, the exception is only logged.
            Uri uri = Uri.parse(url.toString());
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            try {
                session.hostActivity.startActivity(i);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Every finished page load, including the one started by loadHtmlFile, makes the popup
        // visible and marks the session as playing.
        clickListener.showPopup();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String requestUrl = request.getUrl().toString();
        // The answer is whatever WebResourceLoader returns; for WebViewClient, a null response
        // means the WebView loads the resource itself.
        return WebResourceLoader.shouldInterceptRequest(view, requestUrl);
    }

    /**
     * Used from API 21; both overloads route to handleUrl, so old and new WebViews behave alike.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return this.handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return this.handleUrl(view, url);
    }
}
