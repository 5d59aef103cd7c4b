/*
 * Shows a popup over the reader: it reads an HTML file from disk, decrypting it when asked,
 * inserts a viewport meta tag and a popup stylesheet link before </head>, and loads the result
 * into a PopupWebView. The WebView's client calls showPopup when loading finishes and hidePopup
 * when a link into the book is followed; both post tasks that switch the layout's visibility and
 * the session's playing state. The hidden flag, shared with the listener and task classes, records
 * whether the popup was closed. attachPopup and refreshPopup look up the layout and close button
 * again by id, rebind them, and keep the popup invisible while nothing is playing or it was
 * closed.
 */
package fr.cynenex.codex.gadgets.popup;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.ReadingPosition;
import fr.cynenex.codex.PathInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class PopupGadget implements Observer {
    private String baseDirectory;
    private String fileName;
    private PopupWebView webView;

    private String cssLink;
    private String viewportMeta;

    private ImageView closeButton;

    /**
     * Layout holding the popup; it is replaced by the view found by id on each attach or refresh,
     * and every show and hide task acts on it.
     */
    RelativeLayout popupLayout;
    public static int ACTION_SHOW = 0;
    public static int ACTION_HIDE = 1;
    /**
     * True once the popup has been closed or hidden by a task; HidePopupLaterTask and
     * HidePopupTask change visibility only, so they leave it as it was.
     */
    boolean hidden;

    Activity activity;

    public PopupGadget(Activity a, final PopupWebView p, RelativeLayout parent) {
        webView = p;
        activity = a;

        String assets = activity.getString(StringRes.assets);
        String base_url = activity.getString(StringRes.base_url);
        String url_ressources = activity.getString(StringRes.url_ressources);

        // Any assets value other than exactly "true" links the local copy of the stylesheet under
        // the app data directory named by the session label; "true" builds the link from the base
        // URL and resource path strings.
        if (assets.compareTo("true") != 0) {
            cssLink = "<link href='file:///data/data/" + SessionState.getInstance().getLabel() + "/Codex/Ressources/Gadgets/Popup/popup.css' rel='stylesheet' type='text/css'/>";
        } else {
            cssLink ="<link href='"+base_url+url_ressources+"Gadgets/Popup/popup.css' rel='stylesheet' type='text/css'/>";
        }

        viewportMeta = "<meta name='viewport' content='target-densityDpi=medium-dpi, user-scalable = yes, initial-scale = 1' /> ";

        p.getSettings().setJavaScriptEnabled(true);
        p.setVerticalScrollBarEnabled(false);
        p.getSettings().setSupportZoom(true);

        p.getSettings().setBuiltInZoomControls(true);
        // The saved font size of the current publication becomes the WebView's default size; with
        // no saved reading position the WebView default stays.
        ReadingPosition pos = DaoManager.getInstance().getReadingPositionDao().getByPublication(SessionState.getInstance().currentSource);

        if(pos!=null) {
            int textSize = pos.getFontSize();

            p.getSettings().setDefaultFontSize(textSize);
        }
        p.setWebViewClient(new PopupWebViewClient(a, this));

        popupLayout = parent;
        // Setting a listener makes the layout clickable, so taps on its background are taken by
        // the no-op PopupClickListener.
        parent.setOnClickListener(new PopupClickListener(this));

        hidden = false;
        closeButton = (ImageView) activity.findViewById(ViewIdRes.imageViewClosePopup);
        bindCloseButton();
    }

    private void bindCloseButton() {
        closeButton.setOnClickListener(new PopupCloseListener(this));
    }

    /**
     * Splits on the tag, appends insertion and tag to the first chunk and joins the chunks back.
     * For "<head></head><body>" with tag "</head>" the chunks are "<head>" and "<body>", giving
     * "<head>" + insertion + "</head><body>". split reads the tag as a regular expression. If the
     * tag is absent, insertion and tag are appended to the end, and empty data yields just
     * insertion plus tag.
     */
    private String insertBeforeTag(String data, String insertion, String tag) {
        String result = "";
        String[] chunks = data.split(tag);

        chunks[0] = chunks[0] + insertion + tag;

        for (int i = 0; i < chunks.length; i++) {
            result += chunks[i];
        }

        return result;
    }

    public void showPopup() {
        // Called by PopupWebViewClient when a page finishes loading; the task runs on the UI
        // thread.
        activity.runOnUiThread(new ShowPopupTask(this));
    }

    public void attachPopup(int type) {
        SessionState session = SessionState.getInstance();

        if (type == ACTION_SHOW || type == ACTION_HIDE) {

            popupLayout = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLayoutPopup);
            popupLayout.bringToFront();
            popupLayout.setOnClickListener(new PopupOpenClickListener(this));

            // Keeps the popup invisible when nothing is playing or the user closed it; otherwise
            // the layout keeps whatever visibility it already has.
            if (!session.isPlaying() || hidden) {
                activity.runOnUiThread(new HidePopupLaterTask(this));
            }

            // The close button is looked up again by id and rebound, so the toggle follows
            // whatever view now carries that id.
            closeButton = (ImageView) activity.findViewById(ViewIdRes.imageViewClosePopup);
            bindCloseButton();
        }
    }

    public void refreshPopup(int type) {
        SessionState session = SessionState.getInstance();

        if (type == ACTION_SHOW || type == ACTION_HIDE) {

            popupLayout = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLayoutPopup);
			// Unlike attachPopup, a missing layout is tolerated here: when no view has the id,
			// nothing is rebound or hidden.
			if (popupLayout != null) {
				popupLayout.bringToFront();
				popupLayout.setOnClickListener(new PopupLayoutClickListener(this));

				if (!session.isPlaying() || hidden) {
					activity.runOnUiThread(new HidePopupTask(this));
				}

				closeButton = (ImageView) activity.findViewById(ViewIdRes.imageViewClosePopup);
				bindCloseButton();
			}
        }
    }

    public void loadHtmlFile(String baseDir, String fileName, boolean encrypted, byte[] kek) {
        this.baseDirectory = baseDir;
        this.fileName = fileName;

        String content;

        try {
            // The path is a plain concatenation, so baseDir must end with a separator. The base
            // URL below points at the same directory, so relative links and images in the page
            // resolve beside the file.
            content = readFileContent(this.baseDirectory + this.fileName, encrypted, kek);
            content = insertBeforeTag(content, this.viewportMeta+this.cssLink, "</head>");
            webView.loadDataWithBaseURL("file://"+baseDir, content, "text/html", "UTF-8", "about:blank");
        } catch (IOException e) {
            Log.d("error", "loading file");
            e.printStackTrace();
        }
    }

    public String readFileContent(String filePath, boolean encrypted, byte[] kek) throws IOException {

        FileInputStream fIn;
        fIn = new FileInputStream(new File(filePath));
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        try {
            // The buffer is sized by available(), and readFully either fills it completely or
            // throws EOFException.
            byte[] temp = new byte[fIn.available()];
            new DataInputStream(fIn).readFully(temp);

            if(!encrypted) {
                bStream.write(temp);
            }
            else {
                // Encrypted files are passed whole to Cipher.decrypt with the given key before
                // being buffered.
                bStream.write(Cipher.decrypt(temp, kek));
            }

            bStream.close();
        } finally {
            fIn.close();
        }

        // toString decodes the bytes with the platform default charset.
        return bStream.toString();
    }

    public void hidePopup() {
        // Called by PopupWebViewClient when a link into the current book is followed.
        activity.runOnUiThread(new HidePopupAndNotifyTask(this));
    }

    public void loadFromPath(String path, boolean encrypted, byte[] kek) {
        PathInfo pathInfo = new PathInfo(path);
        this.loadHtmlFile(pathInfo.getParentPath(), pathInfo.getFileName(), encrypted, kek);
    }

    @Override
    public void update(Observable arg0, Object data) {
        // Only Event payloads with the show or hide code lead to a refresh; other notifications
        // are ignored.
        if((data instanceof Event)) {
            Event ev = (Event) data;

            if (ev.getCode() == ACTION_SHOW || ev.getCode() == ACTION_HIDE) {
                refreshPopup(ev.getCode());
            }
        }
    }
}
