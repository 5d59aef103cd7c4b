/*
 * Keeps the in-memory bookmark list, mirrors it into an HTML page in the gadget's WebView through
 * javascript: runnables posted to the UI thread, and persists it through the item DAO. update
 * dispatches Events once the host activity is ready: orientation changes, text for a new bookmark,
 * refresh, selection, delete mode and deletion. The refresh methods compare each bookmark's
 * chapter and page with the reader's position, highlight matches and publish codes 37, 38, 40 and
 * 41, which ImageSignetsFlipperGadget turns into left and right indicator changes.
 * setCurrentSignet must be called before the new-bookmark event arrives.
 */
package fr.cynenex.codex.gadgets.signet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.model.Bookmark;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.ReadingPosition;
import fr.cynenex.ui.ConceptWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gadget managing bookmarks and their placement in bookmark lists
 */
@SuppressWarnings("deprecation")
public class SignetsGadget extends WebViewGadget implements Observer {

	/**
	 * List of bookmarks
	 */
	private ArrayList<Bookmark> signets = new ArrayList<Bookmark>();
	/**
	 * Exposed to the page's scripts under the name JSInterfaceSignet.
	 */
	private SignetJsBridge jsInterface;
	/**
	 * Bookmark being created; it is set by setCurrentSignet and completed, stored and saved when
	 * event 35 brings its text.
	 */
	private Bookmark currentSignet;
	/**
	 * Reference to reader's controller
	 */
	private LectureController reader;

	/**
	 * Create the gadget
	 * 
	 * @param host
	 *            : Activity used as host
	 * @param webView
	 *            : WebView used to display the gadget
	 * @param controller
	 *            : Reader's controller
	 */
	@SuppressLint({ "AddJavascriptInterface", "setJavaScriptEnabled" })
	public SignetsGadget(Activity host, ConceptWebView webView,
			LectureController controller) {
		super(host, webView);
		this.reader = controller;
		jsInterface = new SignetJsBridge(host);
		// Registered before the page is loaded, since WebView exposes an added interface to pages
		// loaded after the call.
		getWebView().addJavascriptInterface(jsInterface, "JSInterfaceSignet");
		getWebView().setWebViewClient(new SignetWebViewClient(host, this));
		String assets = host.getString(StringRes.assets); 
		String base_url = host.getString(fr.cynenex.codex.StringRes.base_url);
		String url_ressources= host.getString(StringRes.url_ressources);
		// Any assets value other than exactly "true" selects the page under the app's data
		// directory built from the session label; "true" joins base_url and url_ressources
		// instead.
		if (assets.compareTo("true") != 0) {
			// Local mode
			getWebView()
					.loadUrlOnUiThread(
							"file:///data/data/"
									+ fr.cynenex.codex.SessionState
											.getInstance().getLabel()
									+ "/Codex/Ressources/Gadgets/Signets/signets-gadget.html");
		} else {
			// Remote resources mode
			String fullUrl = base_url + url_ressources
					+ "Gadgets/Signets/signets-gadget.html";
			getWebView().loadUrlOnUiThread(fullUrl);

		}
		// Loads the session's bookmarks and queues their display scripts right after the page load
		// is queued.
		loadSignets();
	}

	/**
	 * Highlights bookmark in the current chapter (center mode)
	 */
	private void highlightChapterSignets() {
		// Does nothing while the center view has no URL. The restore script is queued first, so it
		// runs before the highlight scripts queued below.
		if(reader.getCenterWebView().getUrl() != null){
			restoreSignets();
			boolean chapterSignet = false;
			for (int i = 0; i < signets.size(); i++) {
				Bookmark signet = signets.get(i);
				if (signet.isCenter()) {
					// Only center bookmarks whose chapter equals the reader's current page count.
					// Each match publishes 38 and is highlighted; if none match, 37 is published
					// once after the loop.
					if (signet.getChapter() == reader.getCurrentPage()) {
						EventHub.getInstance().integerChannel
						.publish(EventCodes.EVENT_CODE_38);
						highlightSignet(signet);
						chapterSignet = true;
					}
				}
			}
			if (!chapterSignet)
				EventHub.getInstance().integerChannel
				.publish(EventCodes.EVENT_CODE_37);
		}
	}

	/**
	 * Display bookmark deletion button
	 */
	private void showDeleteMode() {
		getActivity().runOnUiThread(new ClearSignetsScript(this));
	}

	/**
	 * Restore bookmarks states (deleted or highlighted)
	 */
	private void restoreSignets() {
		getActivity().runOnUiThread(new RestoreSignetsScript(this));
	}

	/**
	 * Highlights bookmarks in the current page (two page mode)
	 */
	private void highlightPageSignets() {
		// Two-page mode: each bookmark's chapter is compared with the left and then the right page
		// number. For example, with pages 12 and 13, chapter 12 publishes 38 and chapter 13
		// publishes 41, and a side with no match publishes 37 or 40 after the loop.
		EventHub hub = EventHub.getInstance();
		boolean currentPageSignet = false;
		boolean nextPageSignet = false;
		restoreSignets();
		for (int i = 0; i < signets.size(); i++) {
			Bookmark signet = signets.get(i);
			// The else-if means a bookmark matching the left page is never also checked against
			// the right page.
			if (signet.getChapter() == reader.getLeftWebView().getPageNumber()) {
				hub.integerChannel.publish(EventCodes.EVENT_CODE_38);
				highlightSignet(signet);
				currentPageSignet = true;

			} else if (signet.getChapter() == reader.getRightWebView()
					.getPageNumber()) {
				hub.integerChannel.publish(EventCodes.EVENT_CODE_41);
				highlightSignet(signet);
				nextPageSignet = true;
			}
		}
		if (!currentPageSignet)
			hub.integerChannel.publish(EventCodes.EVENT_CODE_37);

		if (!nextPageSignet)
			hub.integerChannel.publish(EventCodes.EVENT_CODE_40);

	}

	/**
	 * Displays the bookmarks, marking the one at the given position
	 * 
	 * @param chapter
	 *            Chapter of the bookmark
	 * @param page
	 *            Page of the bookmark
	 */
	private void displaySignets(int chapter, int page) {
		// Every bookmark is redrawn; only the one matching both chapter and page goes through
		// LoadSignetScriptRunnable, and all others go through AddPageSignetScript.
		SessionState sessionState = SessionState.getInstance();
		for (int i = 0; i < signets.size(); i++) {
			Bookmark signet = signets.get(i);
			// The JSON text is inlined as a javascript literal assigned to param, which the queued
			// script then passes to the page function.
			String signetScript = "var param = " + signetToJson(signet).toString() + "; ";
			if (signet.getChapter() == chapter && signet.getPage() == page) {
				getActivity().runOnUiThread(
						new LoadSignetScriptRunnable(this, signetScript));
				// The chapter title is split on ';' and its last part is kept: "Part 1;Chapter 3"
				// gives "Chapter 3". That part is stored on the current reading position, saved,
				// and published with code 29.
				String[] info = signet.getChapterTitle().split(";");
				ReadingPosition p = sessionState.getCurrentItem();
				p.setChapterTitle(info[info.length - 1]);
				DaoManager.getInstance().getReadingPositionDao().update(p);
				EventHub.getInstance().updateChannel.publish(new Event<>(info[info.length -1], EventCodes.EVENT_CODE_29));
			} else
				getActivity().runOnUiThread(
						new AddPageSignetScript(this, signetScript));
		}

	}

	/**
	 * Removes a bookmark from the list of displayed bookmarks
	 * 
	 * @param chapter
	 *            Chapter of the bookmark
	 * @param page
	 *            Page of the bookmark
	 */
	private void removeSignet(int chapter, int page) {
		// Deletes only the first bookmark matching chapter and page, from the database and then
		// from the list; the break stops the loop right after removal, so the shifted indices are
		// never read.
		for (int i = 0; i < signets.size(); i++) {
			Bookmark removeSignet = signets.get(i);
			if (removeSignet.getChapter() == chapter
					&& removeSignet.getPage() == page) {
				DaoManager.getInstance().getItemDao()
						.delete(removeSignet);
				signets.remove(i);
				break;
			}
		}
	}

	/**
	 * Converts a bookmark into the JSON object used by the javascript side
	 * 
	 * @param signet
	 *            Bookmark
	 * @return JSON representation of the bookmark
	 */
	final JSONObject signetToJson(Bookmark signet) {
		// The keys are the French names the page's scripts read. A JSONException is only printed,
		// and the object is returned with the keys put before the failure.
		JSONObject json = new JSONObject();
		try {
			json.put("titreChapitre", signet.getChapterTitle());
			json.put("chapitre", new Integer(signet.getChapter()));
			json.put("page", new Integer(signet.getPage()));
			json.put("date", signet.getDate());
			json.put("extrait", signet.getContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Highlight a bookmark
	 * 
	 * @param signet
	 *            Bookmark
	 */
	private void highlightSignet(Bookmark signet) {
		getActivity().runOnUiThread(new HighlightSignetScript(this, signet));
	}

	/**
	 * Display all bookmarks in the current page
	 */
	public void displayAllSignets() {
		// Queues one AddSignetScript per bookmark in the list's current order, so callers sort
		// first to get a sorted display.
		for (int i = 0; i < signets.size(); i++) {
			Bookmark signet = signets.get(i);
			String signetScript = "var param = " + signetToJson(signet).toString() + "; ";
			getActivity().runOnUiThread(
					new AddSignetScript(this, signetScript));
		}
	}

	/**
	 * Clears bookmarks list
	 */
	public void clearSignetList() {
		getActivity().runOnUiThread(new EmptySignetsListScript(this));
	}

	/**
	 * Handle orientation change
	 * 
	 * @param orientation
	 *            type of new orientation (landscape or portrait)
	 */
	public void onOrientationChanged(int orientation) {
		// Only TYPE_PRIMARY and TYPE_SECONDARY change the mode and refresh; any other value does
		// nothing.
		if (orientation == TYPE_PRIMARY) {
			setMode(TYPE_PRIMARY);
			refreshSignets();
		} else if (orientation == TYPE_SECONDARY) {
			setMode(TYPE_SECONDARY);
			refreshSignets();
		}
	}
	
	/**
	 * Add a bookmark to the list
	 * 
	 * @param signet
	 *            the bookmark to add
	 */
	public void addSignet(Bookmark signet) {
		// There is no duplicate check, and nothing is persisted until saveSignets runs.
		signets.add(signet);
	}

	/**
	 * Saves the list of bookmarks into the database
	 */
	public void saveSignets() {
		// Passes the whole current list to deleteAll, then inserts each bookmark again in list
		// order.
		DaoManager.getInstance().getItemDao().deleteAll(signets);
		for (int i = 0; i < signets.size(); i++) {
			Bookmark o = signets.get(i);
			DaoManager.getInstance().getItemDao()
					.insert(o);
		}
	}

	@Override
	public void load() {

	}

	/**
	 * Returns the live list, so changes made by a caller act on this gadget's bookmarks directly.
	 */
	public ArrayList<Bookmark> getSignets() {
		return signets;
	}

	/**
	 * Sort bookmarks list
	 **/
	public void sortSignets() {
		// Uses Bookmark's natural ordering through Collections.sort.
		Collections.sort(signets);
	}

	/**
	 * Binds gadget to layout elements
	 * 
	 * @param leftLimit
	 *            not used
	 */
	public void bindViews(int leftLimit) {
		// Each of the four indicator images gets its own SignetTouchListener sharing this gadget
		// and the reader. leftLimit is never read.
		ImageView signetInactifGauche = (ImageView) getActivity().findViewById(
				ViewIdRes.imageViewSignetInactifGauche);
		ImageView signetActifGauche = (ImageView) getActivity().findViewById(
				ViewIdRes.imageViewSignetActifGauche);
		ImageView signetInactifDroite = (ImageView) getActivity().findViewById(
				ViewIdRes.imageViewSignetInactifDroite);
		ImageView signetActifDroite = (ImageView) getActivity().findViewById(
				ViewIdRes.imageViewSignetActifDroite);

		signetInactifGauche.setOnTouchListener(new SignetTouchListener(this,
				reader));
		signetActifGauche.setOnTouchListener(new SignetTouchListener(this,
				reader));
		signetInactifDroite.setOnTouchListener(new SignetTouchListener(this,
				reader));
		signetActifDroite.setOnTouchListener(new SignetTouchListener(this,
				reader));
		// Refreshes at once so the indicators match the current position right after binding.
		refreshSignets();
	}

	/**
	 * Refreshes the list of signets
	 */
	public void refreshSignets() {
		SessionState sessionState = SessionState.getInstance();
		EventHub hub = EventHub.getInstance();

		// Three cases: dual pane uses highlightPageSignets; single pane with the center ready uses
		// highlightChapterSignets; single pane without it runs the inline check below against the
		// active layout.
		if (reader.isDualPane() == false) {
			// Mode fenetre simple
			if (reader.isCenterReady() == false) {

				int currentPage = reader.getPageState().getCurrentPage();
				String url = reader.getActiveLayout().getUrl();
				// With no URL in the active layout, nothing is restored, highlighted or published.
				if (url != null) {
					boolean currentPageSignet = false;
					boolean nextPageSignet = false;
					boolean centerSignet = false;
					restoreSignets();
					for (int i = 0; i < signets.size(); i++) {
						Bookmark signet = signets.get(i);
						// Outside the landscape index, a left or right bookmark on the current
						// page counts as a single center match and publishes 38. In landscape, a
						// left bookmark on currentPage publishes 38 and a right one on currentPage
						// + 1 publishes 41; with currentPage 4, right bookmarks must be on page 5.
						if (sessionState.getSelectedIndex() != SessionState.landscapeIndex) {
							if (signet.getChapter() == reader.getCurrentPage()) {
								if (signet.isLeft()
										&& signet.getPage() == currentPage) {
									hub.integerChannel
											.publish(EventCodes.EVENT_CODE_38);
									highlightSignet(signet);
									centerSignet = true;
								} else if (signet.isRight()
										&& signet.getPage() == currentPage) {
									hub.integerChannel
											.publish(EventCodes.EVENT_CODE_38);
									highlightSignet(signet);
									centerSignet = true;
								}
							}
						} else {
							if (signet.getChapter() == reader.getCurrentPage()) {
								if (signet.isLeft()
										&& signet.getPage() == currentPage) {
									hub.integerChannel
											.publish(EventCodes.EVENT_CODE_38);
									highlightSignet(signet);
									currentPageSignet = true;
								} else if (signet.isRight()
										&& signet.getPage() == currentPage + 1) {
									hub.integerChannel
											.publish(EventCodes.EVENT_CODE_41);
									highlightSignet(signet);
									nextPageSignet = true;
								}
							}
						}
					}
					// Outside landscape, no match publishes both 37 and 40; in landscape, each
					// side that had no match publishes its own code.
					if (sessionState.getSelectedIndex() != SessionState.landscapeIndex) {
						if (!centerSignet) {
							hub.integerChannel.publish(EventCodes.EVENT_CODE_37);
							hub.integerChannel.publish(EventCodes.EVENT_CODE_40);
						}
					} else {
						if (!currentPageSignet)
							hub.integerChannel.publish(EventCodes.EVENT_CODE_37);
						if (!nextPageSignet)
							hub.integerChannel.publish(EventCodes.EVENT_CODE_40);
					}
				}
			} else
				highlightChapterSignets();
		} else
			highlightPageSignets();
	}

	/**
	 * Set a bookmark as the current one (in creation)
	 * 
	 * @param signet
	 *            Bookmark in creation
	 */
	public void setCurrentSignet(Bookmark signet) {
		currentSignet = signet;

	}

	/**
	 * Load user's bookmarks if they exist
	 */
	public void loadSignets() {
		// The list object is shared with SessionState, not copied, so sorting here also reorders
		// the session's list.
		ArrayList<Bookmark> items = SessionState.getInstance().getItems();
		signets = items != null ? items : new ArrayList<Bookmark>();
		if (items != null) {
			sortSignets();
			clearSignetList();
			displayAllSignets();
		}
	}

	/**
	 * React to observed changes (signets)
	 */
	@Override
	public void update(Observable observable, Object data) {

		// All events are ignored until the host activity's ready flag is true.
		if (SessionState.getInstance().hostActivity.ready == true) {
			if (data instanceof Event) {
				Event event = (Event) data;
				if (event.getCode() == WebViewGadget.TYPE_PRIMARY
						|| event.getCode() == WebViewGadget.TYPE_SECONDARY) {
					onOrientationChanged(event.getCode());
					refreshSignets();

				} else if (event.getCode().intValue() == EventCodes.EVENT_CODE_35.intValue()) {
					// Ajout d'un signet
					if (((String) event.getValue()).length() <= 200) {
						currentSignet.setContent((String) event.getValue());
					} else {
						currentSignet.setContent(((String) event
								.getValue()).substring(0, 199) + "...");
					}
					// The creation time is formatted as yyyy-MM-dd HH:mm:ss in the device's
					// default time zone.
					Date date = new Date();
					SimpleDateFormat timestampFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String dateString = timestampFormat.format(date);
					currentSignet.setDate(dateString);
					// The order is: store, sort, redraw the whole list, highlight the new
					// bookmark, update the indicators, then persist.
					addSignet(currentSignet);
					sortSignets();
					clearSignetList();
					displayAllSignets();
					highlightSignet(currentSignet);
					refreshSignets();
					saveSignets();

				} else if (event.getCode().intValue() == EventCodes.EVENT_CODE_46.intValue()) {
					refreshSignets();
				} else if (event.getCode().intValue() == EventCodes.EVENT_CODE_48.intValue()) {
					// Value and extra must be decimal strings for chapter and page; anything else
					// makes parseInt throw NumberFormatException.
					int chapter = Integer.parseInt((String) event.getValue());
					int page = Integer.parseInt((String) event.getExtra());
					clearSignetList();
					displaySignets(chapter, page);
				} else if (event.getCode().intValue() == EventCodes.EVENT_CODE_50.intValue()
						|| event.getCode().intValue() == EventCodes.EVENT_CODE_51.intValue()) {
					showDeleteMode();
				} else if (event.getCode().intValue() == EventCodes.EVENT_CODE_52.intValue()) {
					Log.d("signet","supprimer");
					int chapter = Integer.parseInt((String) event.getValue());
					int page = Integer.parseInt((String) event.getExtra());
					// After removal the list is sorted, fully redrawn and the indicators
					// refreshed, but saveSignets is not called here.
					removeSignet(chapter, page);
					sortSignets();
					clearSignetList();
					displayAllSignets();
					refreshSignets();
				}
			}
		} else
			return;
	}
}
