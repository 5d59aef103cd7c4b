/*
 * Drives an index search page in a SearchWebView. The constructor loads the search page from the
 * app data directory and exposes a logging bridge to its script; search then passes the term and
 * the book's index locations to the page's search function as a javascript: URL. Visibility is
 * shared through searchLayout and the hidden flag, which change only in tasks posted to the UI
 * thread. hideSearch and showSearch also pause and resume the script, while the close button only
 * toggles the panel. As an observer, it looks up and rebinds the layout and close button on show
 * or hide events once the host activity is ready.
 */
package fr.cynenex.codex.gadgets.search3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.epub.Book;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.events.Event;

import java.util.Observable;
import java.util.Observer;

public class SearchGadget implements Observer {
    public static int ACTION_SHOW = 0;	public static int ACTION_HIDE = 1;
    SearchWebView webView;
    Activity activity;
    RelativeLayout searchLayout;
    /**
     * True after the panel is closed or paused; attachSearch and refreshSearch keep the panel
     * invisible while it is set.
     */
    boolean hidden;
    private String searchTerm;
    private ImageView closeButton;

	@SuppressLint({ "AddJavascriptInterface", "setJavaScriptEnabled" })
    public SearchGadget(Activity a, SearchWebView s, String searchPageUrl, RelativeLayout parent) {

        webView = s;
        activity = a;
        searchTerm = "";

        s.getSettings().setJavaScriptEnabled(true);
        s.setWebViewClient(new SearchWebViewClient(a, this));
        s.addJavascriptInterface(new SearchJsInterface(), "JSInterfaceRecherche" );
        // The page load is posted to the UI thread and needs only webView, which is already set,
        // so it does not depend on searchLayout.
        this.loadSearchPage("file:///data/data/"+SessionState.getInstance().getLabel()+"/Codex/Ressources/Gadgets/RechercheIndex/recherche-codex-gadget.html");

        searchLayout = parent;

        hidden = false;

        closeButton = (ImageView) activity.findViewById(ViewIdRes.imageViewClosePopupRecherche);
        bindCloseButton();
    }

    private void bindCloseButton() {
        closeButton.setOnClickListener(new SearchCloseListener(this));
    }

    public void stopSearch() {
        webView.executeScript("javascript:(function(){Codex_stopRecherche();})();");
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void clearSearch() {
        webView.executeScript("javascript:(function(){Codex_effacerRecherche();})();");
    }

    public void showSearch() {
        activity.runOnUiThread(new ResumeSearchTask(this));
    }

    public void loadSearchPage(String url) {
        activity.runOnUiThread(new LoadSearchPageTask(this, url));
    }

    public void attachSearch(int type){
        if (type == ACTION_SHOW || type == ACTION_HIDE) {
            searchLayout = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLayoutPopupRecherche);
            searchLayout.bringToFront();
            searchLayout.setOnClickListener(new SearchFieldClickListener(this));

            // attachSearch keeps the earlier close button reference and only rebinds its listener,
            // whereas refreshSearch looks the button up again.
            if(hidden) {
                activity.runOnUiThread(new HideSearchPanelTask(this));
            }

            bindCloseButton();
        }
    }

    public void refreshSearch(int type) {
        if (type == ACTION_SHOW || type == ACTION_HIDE) {
            searchLayout = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLayoutPopupRecherche);
            searchLayout.bringToFront();
            searchLayout.setOnClickListener(new SearchInputClickListener(this));

            if(hidden) {
                activity.runOnUiThread(new HideSearchTask(this));
            }

            closeButton = (ImageView) activity.findViewById(ViewIdRes.imageViewClosePopupRecherche);
            bindCloseButton();
        }
    }


    public void search(String occurence) {
        searchTerm = occurence;

        EpubBook bw = SessionState.getInstance().getListener();
        Book book = bw.getBookData();

        // Any search already running in the page is stopped first; both scripts go through the
        // same UI thread queue, so the stop runs before the new search.
        webView.executeScript("javascript:(function(){Codex_stopRecherche();})();");

        String indexFolderUrl = "file://"+bw.getPath()+bw.getContent()+"/index/";
        String indexFile =  "file://"+bw.getPath()+bw.getContent()+"/"+ book.getManifest().findSelectedHref();
        // Échappement du terme pour qu'il reste une chaîne littérale JavaScript
        String escapedOccurence = occurence != null ? occurence.replace("\\", "\\\\").replace("'", "\\'") : null;
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again: it's becomes it\'s. A null term is concatenated as the text
        // null.
        String occurrenceString ="var occurence = '"+escapedOccurence+"'; ";
        String indexFileString = "var indexMaitre = '"+indexFile+"'; ";
        String folderIndexString = "var dossierIndex = '"+indexFolderUrl+"'; ";
        // The three variables and the call sit inside one immediately run function, so they stay
        // local to it; executeScript runs the whole thing through loadUrl.
        String url = "javascript:(function (){ "
                + occurrenceString
                + indexFileString
                + folderIndexString
                + "Codex_rechercherDansIndex(occurence, indexMaitre, dossierIndex);})(); ";

        webView.executeScript(url);
    }

    public void hideSearch() {
        activity.runOnUiThread(new PauseSearchTask(this));
    }

	@Override
	public void update(Observable arg0, Object arg1) {
		// Events are dropped until hostActivity.ready is true, so views are looked up only after
		// that.
		boolean searchVisible = SessionState.getInstance().hostActivity.ready;

		if(searchVisible
		&& (arg1 instanceof Event)) {
			Event ev = (Event) arg1;

			if (ev.getCode() == ACTION_SHOW || ev.getCode() == ACTION_HIDE) {
				refreshSearch(ev.getCode());
			}
		}
	}
}
