/*
 * Shows an image in a zoomable web view inside a popup layout, with a close button that toggles
 * the popup. Visibility and the closed flag change only inside tasks posted to the activity's UI
 * thread, and those tasks and the click listeners reach back into the package-private fields here.
 * loadImage fills the web view, and show makes the popup visible and marks the session as seeking.
 * openPopup and openPopupWithClose (the second is also reached through update on orientation
 * events) look the layout up again and hide it unless the session is seeking and the popup is
 * open.
 */
package fr.cynenex.codex.gadgets.zoom;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.events.Event;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class ZoomPopup implements Observer {

    ZoomWebView webView;
    Activity activity;

    public static int ORIENTATION_LANDSCAPE = 0;
    public static int ORIENTATION_PORTRAIT = 1;
    private String imageUrl;
    RelativeLayout popupLayout;
	/**
	 * Set true by HideClosePopupTask and false by the show tasks; the close listener and the open
	 * methods read it to choose between showing and hiding.
	 */
	boolean closed;
    private ImageView closeButton;

    public ZoomPopup(Activity activity, ZoomWebView webView,String imageUrl, RelativeLayout popupLayout) {
        this.webView = webView;
        this.activity = activity;
        this.imageUrl = imageUrl;

        SessionState.getInstance().pushProgress();
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        // Resources the page asks for go through ZoomWebViewClient, which defers to
        // WebResourceLoader.
        this.webView.setWebViewClient(new ZoomWebViewClient(activity, this));
        
        String toBeTested = activity.getString(StringRes.assets);
        activity.getString(StringRes.base_url);
        activity.getString(StringRes.url_ressources);
        
        toBeTested.compareTo("true");

        // Kept as given; openPopup and openPopupWithClose replace it with the layout looked up in
        // the activity.
        this.popupLayout = popupLayout;

        this.closed = false;
        this.closeButton = (ImageView)activity.findViewById(ViewIdRes.imageViewClosePopupZoom);
        bindCloseButton();
    }

    private void bindCloseButton()
    {
        closeButton.setOnClickListener( new CloseClickListener(this));
    }

    private String insertImageTag(String htmlFileContent, String imageOccurence) {
        // The content must contain the <image> marker, and the tag takes the place of its first
        // occurrence. Example: "<p><image></p>" with "<img .../>" gives "<p><img .../></p>".
        String[] support = htmlFileContent.split("<image>");
        StringBuilder sb = new StringBuilder();
        sb.append(support[0]);
        sb.append(imageOccurence);
        sb.append(support[1]);
        return sb.toString();
    }
    public void show() {
        activity.runOnUiThread( new ShowPopupTask(this));
	}

    public void openPopup(int code) {
        if (code==ORIENTATION_LANDSCAPE || code == ORIENTATION_PORTRAIT){
            popupLayout = (RelativeLayout)activity.findViewById(ViewIdRes.relativeLayoutPopupZoom);
            popupLayout.bringToFront();
            popupLayout.setOnClickListener(new PopupFocusClickListener(this));
            // The popup keeps its state only while the session is seeking and the popup is not
            // closed; in every other case it is hidden.
            if (!SessionState.getInstance().isSeeking() || closed) {
                activity.runOnUiThread( new HideInlinePopupTask(this));
            }
            // Attaches a new CloseClickListener to the button found in the constructor.
            bindCloseButton();
        }
    }

    public void openPopupWithClose(int code) {
        if (code==ORIENTATION_LANDSCAPE || code == ORIENTATION_PORTRAIT){
            popupLayout = (RelativeLayout)activity.findViewById(ViewIdRes.relativeLayoutPopupZoom);
            popupLayout.bringToFront();
            popupLayout.setOnClickListener(new RequestFocusClickListener(this));
            if (!SessionState.getInstance().isSeeking() || closed) {
                activity.runOnUiThread( new HidePopupTask(this));
            }
            // Unlike openPopup, this looks the close button up again before binding, so a button
            // replaced in the layout gets the listener.
            closeButton = (ImageView)activity.findViewById(ViewIdRes.imageViewClosePopupZoom);
            bindCloseButton();
        }
    }

    public void setImageUrl(String imageUrl)
    {
         this.imageUrl = imageUrl;
    }

    public void setWebView(ZoomWebView webView)
    {
        this.webView = webView;
    }

    public void loadImage(String rootPath, String imageUri)
    {
        try {
            // Path of the HTML template, read through CodexUtils.readContent.
            String interdits=rootPath+"/"+imageUri;
            String content = CodexUtils.readContent(activity, interdits);
            String html = insertImageTag(content, "<img id=\"yourImageID\" src=\""+imageUrl+"\" alt=\"Image\" />");
            this.webView.loadDataWithBaseURL( "file://"+rootPath+"/", html, "text/html", "UTF-8", "about:blank");
        } catch (IOException ex) {
            Log.d("error", "loading file");
            ex.printStackTrace();
        }
    }

    public void update(Observable obs, Object obj) {
        // Events are ignored outside reading mode.
        if (SessionState.getInstance().hostActivity.ready){
            if (obj instanceof Event){
                Event event = (Event) obj;
                // Only events whose code equals one of the orientation constants, 0 or 1, open the
                // popup, always through openPopupWithClose.
                if (event.getCode()==ORIENTATION_LANDSCAPE || event.getCode()==ORIENTATION_PORTRAIT){
                    openPopupWithClose(event.getCode());
                }
            }
        }
    }
}
