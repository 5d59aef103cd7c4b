package fr.cynenex.codex.gadgets.listAnnotations;

import android.annotation.TargetApi;
import android.app.Activity;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

import java.net.URI;
import java.net.URISyntaxException;

public class AnnotationWebViewClient extends WebViewClient {

    private boolean navigating = false;
    private boolean refreshPending = false;
    private AnnotationListGadget listener;
    private Activity activity;

    public AnnotationWebViewClient(Activity activity, AnnotationListGadget listener){
        this.activity = activity;
        this.listener = listener;
    }


    /**
     * Returns true in every case, so the WebView never navigates on its own; a URL that fails URI
     * parsing is logged and then loaded like a non-codex URL.
     */
    private boolean handleUrl(WebView view, String url){
        if(!SessionState.getInstance().isReady()) {
            if (!navigating)
                refreshPending = true;


            try {
                if(!handleCodexUri(new URI(url), view))
                    return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            navigating = false;
            view.loadUrl(url);
            return true;
        }else
            return true;
    }

    // Returns true when the URI is not a codex action and should be loaded normally
    private boolean handleCodexUri(URI codexUri, WebView view){

        Log.d("URI", codexUri.toString());

        SessionState sessionState = SessionState.getInstance();
        if (codexUri.getScheme().compareTo("codex") == 0) {
            if (codexUri.getHost().compareTo("elementAnnotation") == 0) {
                String resourceId = codexUri.getFragment();
                sessionState.setActive(false);
                SessionState.getInstance().streamTracker.getPanel().getAnnotationFlipper().toggle(activity);
                EventHub.getInstance().requestChannel.publish(new Event<>(resourceId, EventCodes.SHOW_RESOURCE));
            } else if (codexUri.getHost().compareTo("supprimerElement") == 0) {
                String[] split = codexUri.getFragment().split(",");
                int index = Integer.parseInt(split[0]);
                listener.deleteAnnotation(index, split[1]);
                listener.sortAnnotations();
                listener.clearList();
                listener.displayAllAnnotations();
                listener.refreshHighlights();
                listener.saveAnnotations();
            }
            return false;
        }

        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Without entries in the session the list is left as the page loaded it.
        if (SessionState.getInstance().getEntries() != null) {
            listener.sortAnnotations();
            listener.clearList();
            listener.displayAllAnnotations();
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        return handleUrl(view, url);
    }

}
