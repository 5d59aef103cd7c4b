package fr.cynenex.codex.gadgets.listAnnotations;

import android.annotation.TargetApi;
import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

import java.net.URI;
import java.net.URISyntaxException;

public class NotesWebViewClient extends WebViewClient {


    private AnnotationEditorGadget notesGadget;

    private boolean redirecting = false;

    public NotesWebViewClient(Activity activity, AnnotationEditorGadget notesGadget){
        this.notesGadget = notesGadget;
    }

    /**
     * handleCodexUri always returns false, so any parsed URL is consumed here. Only a URL that
     * fails URI parsing is logged and loaded, and when the session is ready nothing happens.
     */
    private boolean handleUrl(WebView view, String url){
        if(!SessionState.getInstance().isReady()) {

            try {
                if(!handleCodexUri(new URI(url), view))
                    return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            redirecting = false;
            view.loadUrl(url);
            return true;
        }else
            return true;
    }

    private boolean handleCodexUri(URI codexUri, WebView view){


        if (codexUri.getScheme().compareTo("codex") == 0) {
            if (codexUri.getHost().compareTo("action") == 0) {
                // An action URI without a fragment is consumed with no effect.
                if (codexUri.getFragment() == null) {
                } else if (codexUri.getFragment().compareTo("masquerNotes") == 0) {

                    // masquerNotes closes the consultation without fetching the note, and drops a
                    // note started on a selection.
                    notesGadget.setModified(false);
                    EventHub.getInstance().dataChannel.publish(new Event<>("", EventCodes.QUIT_CONSULTATION));
                } else if (codexUri.getFragment().compareTo("enregistrerNotes") == 0) {
                    // Asks the page to send the note back through the JavaScript interface before closing
                    notesGadget.getWebView().loadUrlOnUiThread("javascript:Codex_recupererNote()");
                    // QUIT_CONSULTATION is published right after the JavaScript call is requested;
                    // the note comes back later through NotesJsInterface.recupererNote.
                    EventHub.getInstance().dataChannel.publish(new Event<>("", EventCodes.QUIT_CONSULTATION));
                }
            }
        }
        return false;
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
