/*
 * Drives the tools toolbar web page. It picks where the page's HTML is loaded from, relays
 * orientation changes and back/forward button states to it through JavaScript calls, and keeps a
 * navigation history of reading positions. goBack and goForward move through that history,
 * reposition the reading gadget, refresh the highlighted chapter and publish the matching
 * table-of-contents source on the update channel. The reading and highlight gadgets come from
 * setters and must be set before either navigation method runs. ToolsUrlClient calls back into
 * this class for history moves and to hold the shared search thread.
 */
package fr.cynenex.codex.gadgets.tools;

import android.app.Activity;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.SpecialCharEscaper;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.epub.NavPoint;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.search.SearchThread;
import fr.cynenex.codex.gadgets.webview.ChapterPage;
import fr.cynenex.codex.history.HistoryEntry;
import fr.cynenex.codex.history.NavigationHistory;
import fr.cynenex.codex.model.ReadingPosition;
import fr.cynenex.ui.ConceptWebView;

import java.util.Observable;
import java.util.Observer;

public class ToolsGadget extends WebViewGadget implements Observer {
	
	/**
	 * Single search worker shared by all searches; it stays null until ToolsUrlClient starts the
	 * first one and stores it here.
	 */
	private SearchThread searchThread = null;
	private NavigationHistory history;
	private LectureController readingGadget;
	private ChapterPage highlightGadget;

	public ToolsGadget(Activity activity, ConceptWebView webView) {
		super(activity, webView);
		/* :. Activer le webviewTouchListener */
		setTouchListenerEnabled(true);
		getWebView().setWebViewClient(new ToolsUrlClient(activity, this));
		// When the assets resource equals "true", the page comes from the configured base and
		// resources URLs; any other value selects the copy under the app data folder named after
		// the session label.
		String assets = activity.getString(StringRes.assets);
		String baseUrl = activity.getString(StringRes.base_url);
		String ressourcesUrl = activity.getString(StringRes.url_ressources);
		if(assets.compareTo("true") != 0){
			String url = "file:///data/data/"
					+ SessionState.getInstance().getLabel()
					+ "/Codex/Ressources/Gadgets/Outils/outils-gadget.html";
			evaluateScript(url);
		}
		else {
			evaluateScript(baseUrl + ressourcesUrl + "Gadgets/Outils/outils-gadget.html");
		}
		applyLegacyLayerFix();
		// Created last; goBack, goForward and updateNavButtons all read it.
		history = new NavigationHistory();
	}
	
	public void setSearchThread(SearchThread thread) {
		this.searchThread = thread;
	}

	public void updateNavigation(String prev, String next) {
		// prev and next are pasted in unquoted, so callers pass JavaScript literals: "true" and
		// "false" give Codex_EtatPrecedentSuivant(true,false).
		getWebView().loadUrlOnUiThread(
				"javascript: Codex_EtatPrecedentSuivant(" + prev + "," + next
						+ ");");
	}

	public SearchThread getSearchThread() {
		return searchThread;
	}

	public void onOrientationChanged(int orientation) {
		// Values other than TYPE_PRIMARY and TYPE_SECONDARY change neither the mode nor the page.
		if (orientation == TYPE_PRIMARY) {
			setMode(TYPE_PRIMARY);
			getWebView().loadUrl("javascript:Codex_landscape()");
		}
		else if (orientation == TYPE_SECONDARY) {
			setMode(TYPE_SECONDARY);
			getWebView().loadUrl("javascript:Codex_portrait()");
		}
	}
	
	public void setReadingGadget(LectureController readingGadget) {
		this.readingGadget = readingGadget;
	}
	
	public void goBack() {
		SessionState session = SessionState.getInstance();
		ReadingPosition source = session.getCurrentItem();
		// The current page, offset and chapter title are pushed only when the history is non-empty
		// and the cursor is on its last entry, so leaving the newest position records it before
		// stepping back.
		if(history.getCursor() >= 0 && history.getCursor() == history.getEntries().size() -1) {
			history.push(new HistoryEntry(readingGadget.getCurrentPage(), readingGadget.getPageState().getCurrentPage(), source.getChapterTitle()));
		}

		HistoryEntry entry = history.back();
		// A null entry means there is nowhere to go; the buttons are still refreshed below.
		if(entry != null) {
			readingGadget.goToPage(entry.getPage(), entry.getOffset(), false);
			// The chapter page gets the escaped id, while the table-of-contents lookup uses the
			// raw id.
			highlightGadget.showChapter(SpecialCharEscaper.escapeSpecialChars(entry.getId()));
			
			NavPoint navPoint = session.getListener().getBookData().getTableOfContents().findNavPointById(entry.getId());
			if(navPoint != null) {
				EventHub.getInstance().updateChannel.publish(new Event<String>(navPoint.getSrc(), EventCodes.EVENT_CODE_30));
			}
		}
		updateNavButtons();
	}
	
	public void goForward() {
		SessionState session = SessionState.getInstance();
		HistoryEntry entry = history.forward();
		if(entry != null) {
			readingGadget.goToPage(entry.getPage(), entry.getOffset(), false);
			highlightGadget.showChapter(SpecialCharEscaper.escapeSpecialChars(entry.getId()));
			
			NavPoint navPoint = session.getListener().getBookData().getTableOfContents().findNavPointById(entry.getId());
			if(navPoint != null) {
				EventHub.getInstance().updateChannel.publish(new Event<String>(navPoint.getSrc(), EventCodes.EVENT_CODE_30));
			}
		}
		updateNavButtons();
	}
	
	public NavigationHistory getHistory() {
		return history;
	}

	@Override
	public void load() {

	}
	
	public void setHighlightGadget(ChapterPage highlightGadget) {
		this.highlightGadget = highlightGadget;
	}
	
	public void disableFocus() {
		getWebView().loadUrl("javascript:Codex_disable_focus();");
		getWebView().clearFocus();
		// Focus is dropped in the page script, then on the web view, then on the panel's tools
		// frame.
		SessionState.getInstance().streamTracker.getPanel().getToolsFrame().clearFocus();
	}
	
	public void reloadPage() {
		String assets = getActivity().getString(StringRes.assets);
		String baseUrl = getActivity().getString(StringRes.base_url);
		String ressourcesUrl = getActivity().getString(StringRes.url_ressources);

		String url = "file:///data/data/"
				+ SessionState.getInstance().getLabel()
				+ "/Codex/Ressources/Gadgets/Outils/outils-gadget.html";
		// Same source choice as the constructor: the data-folder path by default, replaced by the
		// bundled URL when assets is "true".
		if(assets.compareTo("true") == 0) {
			url = baseUrl + ressourcesUrl + "Gadgets/Outils/outils-gadget.html";
		}
		evaluateScript(url);
	}
	
	public void updateNavButtons() {
		// Button states come from size and cursor. One entry gives (true, false). With three
		// entries, cursor 0 gives (false, true), cursor 2 gives (true, false) and cursor 1 gives
		// (true, true). An empty history disables both buttons.
		if(history.getEntries().size() != 0) {
			if(history.getEntries().size() == 1) {
				updateNavigation("true", "false");
			}
			else if(history.getEntries().size() > 1) {
				if(history.getCursor() == 0) {
					updateNavigation("false", "true");
				}
				else if(history.getCursor() == history.getEntries().size() -1){
					updateNavigation("true", "false");
				}
				else {
					updateNavigation("true", "true");
				}
			}
		}
		else {
			updateNavigation("false", "false");
		}
	}

	@Override
	public void update(Observable obs, Object param) {
		// Events are ignored until the host activity is ready. After that, only Event objects
		// whose code equals one of the two orientation types are acted on.
		if(SessionState.getInstance().hostActivity.ready){
			if(param instanceof Event) {
				Event<?> event = (Event<?>)param;
				if(event.getCode().intValue() == TYPE_PRIMARY || event.getCode().intValue() == TYPE_SECONDARY) {
					onOrientationChanged(event.getCode().intValue());
				}
			}
		}
		else {
			return;
		}
	}

}
