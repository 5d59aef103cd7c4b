/*
 * Turns presses on the four signet images into bookmark toggles for the reading view. On a press
 * it publishes an event code for the image, then picks a handler from the reader's state:
 * center-ready, single-pane or dual-pane. Each handler locates the current position as a
 * SignetInfo made of a table-of-contents anchor, a page and a spine index. It deletes the first
 * stored bookmark matching that position, and only if none matched does it build a new Bookmark,
 * make it the gadget's current signet and ask a page WebView for text at a point through
 * Codex_getTextAt. Each deletion goes through the DAO, then redraws and saves the gadget's list.
 */
package fr.cynenex.codex.gadgets.signet;

import android.view.MotionEvent;
import android.view.View;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.epub.Book;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.epub.ManifestItem;
import fr.cynenex.codex.epub.NavPoint;
import fr.cynenex.codex.epub.SpineItem;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;
import fr.cynenex.codex.model.Bookmark;
import fr.cynenex.codex.model.DaoManager;

import java.util.ArrayList;

public class SignetTouchListener implements View.OnTouchListener {

	private SignetsGadget signetManager;
	private LectureController reader;

	public SignetTouchListener(SignetsGadget signetManager, LectureController reader) {
		this.reader = reader;
		this.signetManager = signetManager;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int action = e.getAction();
		EventHub b = EventHub.getInstance();
		// Only ACTION_DOWN is acted on, yet true is returned for every action, so this listener
		// consumes the whole gesture.
		if (action == MotionEvent.ACTION_DOWN) {
			// On each side the active and inactive image run the same handler and differ only in
			// the event code; when the center view is ready, any image toggles the center signet
			// instead.
			if (v.getId() == ViewIdRes.imageViewSignetActifGauche) {
				EventHub.getInstance().integerChannel.publish(EventCodes.EVENT_CODE_37);
				if (!this.reader.isCenterReady()) {
					// Single pane takes the position from the reader's page state; dual pane reads
					// the left or right WebView's own position.
					if (!this.reader.isDualPane()) this.tapLeftActiveSignet();
					else tapSignetByIndex(0);
				} else this.refreshSignets();
			}
			if (v.getId() == ViewIdRes.imageViewSignetInactifGauche) {
				b.integerChannel.publish(EventCodes.EVENT_CODE_38);
				if (!this.reader.isCenterReady()) {
					if (!this.reader.isDualPane()) this.tapLeftActiveSignet();
					else tapSignetByIndex(0);
				} else this.refreshSignets();
			}
			if (v.getId() == ViewIdRes.imageViewSignetActifDroite) {
				b.integerChannel.publish(EventCodes.EVENT_CODE_40);
				if (!this.reader.isCenterReady()) {
					if (!this.reader.isDualPane()) this.tapRightActiveSignet();
					else tapSignetByIndex(1);
				} else this.refreshSignets();
			}
			if (v.getId() == ViewIdRes.imageViewSignetInactifDroite) {
				b.integerChannel.publish(EventCodes.EVENT_CODE_41);
				if (!this.reader.isCenterReady()) {
					if (!this.reader.isDualPane()) this.tapRightActiveSignet();
					else tapSignetByIndex(1);
				} else this.refreshSignets();

			}
		}
		return true;
	}

	/**
	 * Index 0 and index 2 reach handlers that both read the left WebView and differ only in the
	 * side code; index 1 reads the right WebView; any other index does nothing.
	 */
	private void tapSignetByIndex(int index) {
		switch (index) {
			case 0:
				tapLeftInactiveSignetAlt();
				break;
			case 1:
				tapRightInactiveSignet();
				break;
			case 2:
				tapLeftInactiveSignet();
				break;
		}
	}

	private void refreshSignets() {
		tapCurrentSignet();
	}

	/**
	 * Queries the active layout at x = page times half the layout width and y = half the width;
	 * width 1000 and page 3 give Codex_getTextAt(1500,500).
	 */
	private void requestTextAtPage(int page) {
		requestTextAtLeft(
				page * (this.reader.getActiveLayout().getWidth() / 2),
				this.reader.getActiveLayout().getWidth() / 2);
	}

	/**
	 * Each request helper evaluates the same Codex_getTextAt call and differs only in the target
	 * view, with the coordinates concatenated straight into the script.
	 */
	private void requestTextAtCover(int x, int y) {
		this.reader.getCenterWebView().evaluateJs("javascript: Codex_getTextAt(" + x + "," + y + ");");
	}

	/**
	 * Queries the center WebView at x 0 and y the full active layout width.
	 */
	private void requestTextAtStart() {
		requestTextAtCover(0, this.reader.getActiveLayout().getWidth());
	}

	private void requestTextAtLeft(int x, int y) {
		this.reader.getActiveLayout().evaluateJs("javascript: Codex_getTextAt(" + x + "," + y + ");");
	}

	/**
	 * Goes to the right WebView through requestTextAtRight, at x 0 and y half the active layout
	 * width.
	 */
	private void requestTextAtLeftEdge() {
		requestTextAtRight(0, this.reader.getActiveLayout().getWidth() / 2);
	}

	private void requestTextAtRight(int x, int y) {
		this.reader.getRightWebView().evaluateJs("javascript: Codex_getTextAt(" + x + "," + y + ");");
	}

	private void requestTextAtCenter(int x, int y) {
		this.reader.getLeftWebView().evaluateJs("javascript: Codex_getTextAt(" + x + "," + y + ");");
	}

	/**
	 * Goes to the left WebView through requestTextAtCenter, at the same point as
	 * requestTextAtLeftEdge.
	 */
	private void requestTextAtRightEdge() {
		requestTextAtCenter(0, this.reader.getActiveLayout().getWidth() / 2);
	}

	/**
	 * Single-pane left toggle: removes a left bookmark at the current chapter and page, or else
	 * stores a new left one built from the location and queries text at that page.
	 */
	private void tapLeftActiveSignet() {
		SignetInfo signet = this.findLeftSignet(0);
		if (signet != null) {
			if (!removeBookmarkAt(signet.getTitle(), signet.getChapter(), signet.getPage())) {
				this.addSignetInactive(signet);
				this.requestTextAtPage(signet.getPage());
			}
		}
	}

	private void tapLeftInactiveSignet() {
		// Side 2 also reads the left WebView, so this method behaves like
		// tapLeftInactiveSignetAlt.
		SignetInfo signet = findSignetAt(2);
		if (signet != null) {
			// Matches on chapter, page 0 and the left flag, as stored by addSignetAtPage.
			if (!removeSignetOnCurrentPage(signet.getChapter())) {
				this.addSignetAtPage(signet);
				this.requestTextAtRightEdge();
			}
		}
	}

	/**
	 * Dual-pane left toggle on the left WebView's chapter; the position always has page 0, and a
	 * new bookmark gets the left flag.
	 */
	private void tapLeftInactiveSignetAlt() {
		SignetInfo signet = findSignetAt(0);
		if (signet != null) {
			if (!this.removeSignetOnCurrentPage(signet.getChapter())) {
				this.addSignetAtPage(signet);
				this.requestTextAtRightEdge();
			}
		}
	}

	private void tapRightInactiveSignet() {
		SignetInfo signet = findSignetAt(1);
		if (signet != null) {
			// This removal matches on chapter alone, so it deletes the first bookmark of that
			// chapter whatever its page or side flags.
			if (!this.removeSignetOnPage(signet.getChapter())) {
				this.markSignetActive(signet);
				this.requestTextAtLeftEdge();
			}
		}
	}

	private void tapRightActiveSignet() {
		// Side 1 yields the current page plus one, so this toggle acts on the facing right page
		// and matches on chapter, that page and the right flag.
		SignetInfo signet = this.findLeftSignet(1);
		if (signet != null) {
			if (!this.removeSignetAt(signet.getTitle(), signet.getChapter(), signet.getPage())) {
				this.markSignetInactive(signet);
				this.requestTextAtPage(signet.getPage());
			}
		}
	}

	/**
	 * Center toggle. The removal matches on chapter, page 0 and no side flag.
	 */
	private void tapCurrentSignet() {
		// The position comes from the center WebView; a new signet gets the center flag and text
		// is requested at the start point.
		SignetInfo signet = this.findRightSignet();
		if (signet != null) {
			if (!this.removeSignetByPage(signet.getChapter())) {
				this.addSignetSelected(signet);
				this.requestTextAtStart();
			}
		}
	}

	/**
	 * The add and mark helpers differ only in builder and flag: buildSignet sets no side, while
	 * buildSignetFromLocation may set one in portrait before the helper adds its own.
	 */
	private void addSignetAtPage(SignetInfo signet) {
		Bookmark currentSignet = buildSignet(signet);
		currentSignet.setLeft(true);
		this.signetManager.setCurrentSignet(currentSignet);
	}

	private void markSignetActive(SignetInfo signet) {
		Bookmark currentSignet = buildSignet(signet);
		currentSignet.setRight(true);
		this.signetManager.setCurrentSignet(currentSignet);
	}

	private void markSignetInactive(SignetInfo signet) {
		Bookmark currentSignet = buildSignetFromLocation(signet);
		currentSignet.setRight(true);
		this.signetManager.setCurrentSignet(currentSignet);
	}

	private void addSignetInactive(SignetInfo signet) {
		Bookmark currentSignet = this.buildSignetFromLocation(signet);
		currentSignet.setLeft(true);
		this.signetManager.setCurrentSignet(currentSignet);
	}

	private void addSignetSelected(SignetInfo signet) {
		Bookmark currentSignet = buildSignet(signet);
		currentSignet.setCenter(true);
		this.signetManager.setCurrentSignet(currentSignet);
	}

	/**
	 * The chapter title field receives the anchor's id path from buildSignetPath, and tocRef
	 * receives the anchor's src.
	 */
	private Bookmark buildSignet(SignetInfo signet) {
		Bookmark s = new Bookmark();
		s.setPublicationId(SessionState.getInstance().getCurrentUrl());
		s.setChapterTitle(buildSignetPath(signet.getAnchor(), ""));
		s.setPage(signet.getPage());
		s.setChapter(signet.getChapter());
		if (signet.getAnchor() != null) s.setTocRef(signet.getAnchor().getSrc());
		return s;
	}

	private Bookmark buildSignetFromLocation(SignetInfo signet) {
		SessionState session = SessionState.getInstance();
		Bookmark s = new Bookmark();
		s.setPublicationId(session.getCurrentUrl());
		s.setChapterTitle(buildSignetPath(signet.getAnchor(), ""));
		s.setPage(signet.getPage());
		// In portrait, odd pages get the right flag and even pages the left; the caller then sets
		// its own flag too, so page 3 through addSignetInactive ends with both right and left set.
		if (session.getSelectedIndex() == SessionState.portraitIndex) {
			if (s.getPage() % 2 != 0) s.setRight(true);
			else s.setLeft(true);
		}
		s.setChapter(signet.getChapter());
		if (signet.getAnchor() != null) s.setTocRef(signet.getAnchor().getSrc());
		return s;
	}

	private boolean removeSignetAt(String urlPage, int chapitre, int page) {
		// Only the first bookmark with this chapter, page and right flag is handled; it stops
		// being current, is deleted through the DAO, dropped from the list, and the list is
		// redrawn and saved. Returning right after the removal keeps the loop index valid, and
		// false means nothing matched.
		for (int i = 0; i < this.signetManager.getSignets().size(); i++) {
			Bookmark signet = this.signetManager.getSignets().get(i);
			if (signet.getChapter() == chapitre && signet.getPage() == page && signet.isRight()) {
				this.signetManager.setCurrentSignet(null);
				DaoManager.getInstance().getItemDao().delete(signet);
				this.signetManager.getSignets().remove(i);
				this.signetManager.clearSignetList();
				this.signetManager.displayAllSignets();
				this.signetManager.refreshSignets();

				this.signetManager.saveSignets();
				return true;
			}
		}
		return false;
	}

	private boolean removeBookmarkAt(String title, int chapitre, int page) {
		// Same sequence as removeSignetAt but matching the left flag; a null list counts as no
		// match.
		if (this.signetManager.getSignets() != null) {
			for (int i = 0; i < this.signetManager.getSignets().size(); i++) {
				Bookmark signet = this.signetManager.getSignets().get(i);
				if (signet.getChapter() == chapitre && signet.getPage() == page && signet.isLeft()) {
					this.signetManager.setCurrentSignet(null);
					DaoManager.getInstance().getItemDao().delete(signet);
					this.signetManager.getSignets().remove(i);
					this.signetManager.clearSignetList();
					this.signetManager.displayAllSignets();
					this.signetManager.refreshSignets();

					this.signetManager.saveSignets();

					return true;
				}
			}
		}
		return false;
	}

	private boolean removeSignetOnPage(int chapitre) {
		// A null or empty list returns false.
		if (this.signetManager.getSignets() != null) {
			for (int i = 0; i < this.signetManager.getSignets().size(); i++) {
				Bookmark signet = this.signetManager.getSignets().get(i);
				if (signet.getChapter() != chapitre) continue;
				this.signetManager.setCurrentSignet(null);
				DaoManager.getInstance().getItemDao().delete(signet);
				this.signetManager.getSignets().remove(i);
				this.signetManager.clearSignetList();
				this.signetManager.displayAllSignets();
				this.signetManager.refreshSignets();

				this.signetManager.saveSignets();

				return true;
			}
		}
		return false;
	}

	private boolean removeSignetOnCurrentPage(int chapitre) {
		if (this.signetManager.getSignets() != null) {
			for (int i = 0; i < this.signetManager.getSignets().size(); i++) {
				Bookmark signet = this.signetManager.getSignets().get(i);
				if (signet.getChapter() != chapitre || signet.getPage() != 0 || !signet.isLeft()) continue;
				this.signetManager.setCurrentSignet(null);
				DaoManager.getInstance().getItemDao().delete(signet);
				this.signetManager.getSignets().remove(i);
				this.signetManager.clearSignetList();
				this.signetManager.displayAllSignets();
				this.signetManager.refreshSignets();

				this.signetManager.saveSignets();

				return true;
			}
		}
		return false;
	}

	private boolean removeSignetByPage(int pageNumber) {
		// The parameter is compared against the bookmark's chapter index, not its page.
		if (this.signetManager.getSignets() != null) {
			for (int i = 0; i < this.signetManager.getSignets().size(); i++) {
				Bookmark signet = this.signetManager.getSignets().get(i);
				if (signet.getChapter() != pageNumber || signet.getPage() != 0 || signet.isLeft() || signet.isRight()) continue;
				this.signetManager.setCurrentSignet(null);
				DaoManager.getInstance().getItemDao().delete(signet);
				this.signetManager.getSignets().remove(i);
				this.signetManager.clearSignetList();
				this.signetManager.displayAllSignets();
				this.signetManager.refreshSignets();

				this.signetManager.saveSignets();
				return true;
			}
		}
		return false;
	}


	/**
	 * Walks up the parent chain, prepending each id, so ids come out root first and each is
	 * followed by ';': a point sec2 under ch1 gives ch1;sec2;. The point must be non-null.
	 */
	public String buildSignetPath(NavPoint point, String path) {
		String next = point.getId() + ";" + path;
		if (point.getParent() == null) return next;
		return buildSignetPath(point.getParent(), next);
	}

	/**
	 * Side 0 and side 2 read the left WebView and side 1 the right one; the page is always 0, so
	 * pane bookmarks identify a chapter rather than a page.
	 */
	private SignetInfo findSignetAt(int side) {
		SessionState session = SessionState.getInstance();
		SignetInfo signet = new SignetInfo();

		PageWebView pageWebView = null;

		String chapterTitle = "";
		switch (side) {
			case 0:
				pageWebView = this.reader.getLeftWebView();
				chapterTitle = pageWebView.resolveTitleFallback(pageWebView.getPageNumber());
				break;
			case 1:
				pageWebView = this.reader.getRightWebView();
				chapterTitle = pageWebView.resolveTitleFallback(pageWebView.getPageNumber());
				break;
			case 2:
				pageWebView = this.reader.getLeftWebView();
				chapterTitle = pageWebView.resolveTitleFallback(pageWebView.getPageNumber());
				break;
			default:
				break;
		}

		if (chapterTitle.compareTo("non") == 0 || chapterTitle.compareTo("") == 0) { // Titre non trouvé
			chapterTitle = session.getCurrentItem().getChapterTitle();
		}
		signet.setTitle(chapterTitle);

		EpubBook service = session.getListener();
		Book epub = service.getBookData();
		ArrayList<SpineItem> spineArray = epub.getSpine().getItemRefs();

		NavPoint anchor;

		String titleToFound = signet.getTitle();

		// The resolved title is looked up as a nav point id; without a match the method returns
		// null and the tap changes nothing.
		anchor = epub.getTableOfContents().findNavPointById(titleToFound);
		if (anchor != null) {

			signet.setAnchor(anchor);
			signet.setPage(0);

			// on boucle pour trouver l'élément correspondant
			int chapitre = 0;
			// The chapter is the spine index whose full href (book path + content dir + '/' +
			// href) equals the WebView's base URL plus URL; with 3 spine items and no match the
			// loop ends at 3 and the chapter becomes -1.
			String url = pageWebView.getBase_url() + pageWebView.getUrl();
			for (; chapitre < spineArray.size(); chapitre++) {
				ManifestItem manifestItem = service.findItem(spineArray.get(chapitre).getIdref());
				String itemHref = service.getPath() + service.getContent() + "/" + manifestItem.getHref();
				if (url.compareTo(itemHref) == 0) {
					break; // found !
				}
			}
			if (chapitre == spineArray.size()) chapitre = -1; // non trouvé

			signet.setChapter(chapitre);

			return signet;
		} else return null;
	}

	/**
	 * Reads the active layout and the reader's current page for the title; the page comes from
	 * page state, so page 4 gives 4 for side 0 and 5 for side 1, and any other side leaves it
	 * unset.
	 */
	private SignetInfo findLeftSignet(int side) {
		SessionState session = SessionState.getInstance();
		SignetInfo signet = new SignetInfo();

		String chapterTitle = this.reader.getActiveLayout().resolveTitle(this.reader.getCurrentPage());

		if (chapterTitle.compareTo("non") == 0 || chapterTitle.compareTo("") == 0) { // Titre non trouvé
			chapterTitle = session.getCurrentItem().getChapterTitle();
		}
		signet.setTitle(chapterTitle);

		EpubBook service = session.getListener();
		Book epub = service.getBookData();
		ArrayList<SpineItem> spineArray = epub.getSpine().getItemRefs();
		NavPoint anchor;

		String titleToFound = signet.getTitle();

		anchor = epub.getTableOfContents().findNavPointById(titleToFound);
		if (anchor != null) {
			signet.setAnchor(anchor);

			int page = this.reader.getPageState().getCurrentPage();
			switch (side) {
				case 0:
					signet.setPage(page);
					break;
				case 1: {
					page++;
					signet.setPage(page);
				}
				break;
				case 2:
					signet.setPage(page);
					break;
				default:
					break;
			}
			// on boucle pour trouver l'élément correspondant
			int chapitre = 0;
			String url = this.reader.getActiveLayout().getBase_url() + this.reader.getActiveLayout().getUrl();

			for (; chapitre < spineArray.size(); chapitre++) {
				ManifestItem manifestItem = service.findItem(spineArray.get(chapitre).getIdref());
				String itemHref = service.getPath() + service.getContent() + "/" + manifestItem.getHref();
				if (url.compareTo(itemHref) == 0) {
					break; // found !
				}
			}
			if (chapitre == spineArray.size()) chapitre = -1; // non trouvé

			signet.setChapter(chapitre);// index number of the matching item in spine
			return signet;
		} else return null;
	}

	private SignetInfo findRightSignet() {
		SessionState session = SessionState.getInstance();
		SignetInfo signet = new SignetInfo();

		// Center-view variant: the title comes from the center WebView at the reader's current
		// page, and the page is fixed at 0.
		PageWebView pageWebView = this.reader.getCenterWebView();

		String chapterTitle = pageWebView.resolveTitleFallback(this.reader.getCurrentPage());

		if (chapterTitle.compareTo("non") == 0 || chapterTitle.compareTo("") == 0) { // Titre non trouvé
			chapterTitle = session.getCurrentItem().getChapterTitle();
		}
		signet.setTitle(chapterTitle);
		EpubBook service = session.getListener();
		Book epub = service.getBookData();
		ArrayList<SpineItem> spineArray = epub.getSpine().getItemRefs();
		NavPoint anchor;

		String titleToFound = signet.getTitle();

		anchor = epub.getTableOfContents().findNavPointById(titleToFound);
		if (anchor != null) {
			signet.setAnchor(anchor);
			signet.setPage(0);

			// on boucle pour trouver l'élément correspondant
			int chapitre = 0;
			String url = pageWebView.getBase_url() + pageWebView.getUrl();
			for (; chapitre < spineArray.size(); chapitre++) {
				ManifestItem manifestItem = service.findItem(spineArray.get(chapitre).getIdref());
				String itemHref = service.getPath() + service.getContent() + "/" + manifestItem.getHref();
				if (url.compareTo(itemHref) == 0) {
					break; // found !
				}
			}
			if (chapitre == spineArray.size()) chapitre = -1; // non trouvé
			signet.setChapter(chapitre);// index number of the matching item in spine
			return signet;
		} else return null;
	}


}
