package fr.cynenex.codex.gadgets.search;

import android.app.Activity;
import android.util.Log;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.epub.Manifest;
import fr.cynenex.codex.epub.NavPoint;
import fr.cynenex.codex.epub.Spine;
import fr.cynenex.codex.epub.SpineItem;
import fr.cynenex.codex.epub.TableOfContents;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.gadgets.search2.Article;
import fr.cynenex.ui.ConceptWebView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The webview gadget which displays search results.
 */
public class SearchWebGadget extends WebViewGadget implements Observer{
	private String chapterPath;
	private TableOfContents bookIndex;
	private NavPoint chapterItem;
	ArrayList<SearchOccurrence> occurrences = new ArrayList<SearchOccurrence>();
	private fr.cynenex.codex.gadgets.search2.SearchThread searchThread;
	private String chapterName;
	private String title2;
	private boolean occurrenceFound = false;
	private ArrayList<NavPoint> chapterItems;
	private Spine tableOfContents;
	private Manifest book;
	private boolean hasIndex;
	private String script;
	private String lastSearch = "";
	private JSONObject occurrenceJson;

	/** The term the user searches. */
	String searchTerm = "";
	private int currentIndex = -1;

	


	/**
	 * Instantiates a new search web gadget.
	 *
	 * @param activity
	 *            the activity
	 * @param webView
	 *            the web view
	 */
	public SearchWebGadget(Activity activity,ConceptWebView webView){
		super(activity,webView);
		getWebView().setWebViewClient(new CodexWebViewClient(activity,this));

		// The codex:index metadata decides hasIndex, which picks the page URL below and is
		// reported by isIndexed.
		if (SessionState.getInstance().getListener().getManifestItem("codex:index") == null){
			hasIndex = false;
		}else{
			hasIndex = true;
		}

		String use_assets = activity.getString(StringRes.assets);
		String base_url = activity.getString(StringRes.base_url);
		String url_ressources = activity.getString(StringRes.url_ressources);

		// The assets resource must read exactly "true"; any other value loads the page from the
		// app data folder named by the session label, and only that URL adds rechercheArticle=true
		// for indexed books.
		if (use_assets.compareTo("true") == 0){
			if (hasIndex == false){
				evaluateScript(base_url + url_ressources + "Gadgets/Recherche/recherche-gadget.html");
			} else {
				evaluateScript(base_url + url_ressources + "Gadgets/Recherche/recherche-gadget.html");
			}
		} else{
			if (hasIndex == false){
				evaluateScript("file:///data/data/" + SessionState.getInstance().getLabel() + "/Codex/Ressources/Gadgets/Recherche/recherche-gadget.html");
			} else {
				evaluateScript("file:///data/data/" + SessionState.getInstance().getLabel() + "/Codex/Ressources/Gadgets/Recherche/recherche-gadget.html?rechercheArticle=true");
			}
		}
		// Title lookups and addOccurrence use book, tableOfContents and bookIndex, so these must
		// be loaded before any result arrives.
		loadIndex();

	}

	

	/**
	 * Returns the nav point id for the spine item at tocIndex. If that item has none, it walks
	 * back through earlier items: with only item 1 named "chap1", findTitle(3) reads 3, 3, 2, 1
	 * and returns "chap1". It returns "" if none has an id and "non" for a negative index.
	 */
	private String findTitle(int tocIndex) {
		 String title = "non";
		 if (tocIndex >= 0){
			 	
	            title2 = "";
	            chapterPath = book.findItemById(tableOfContents.getItemRefs().get(tocIndex).getIdref()).getHref();
	           
	            chapterItem = bookIndex.findNavPointByPath(chapterPath);
	            if (chapterItem != null) {
	                title2 = chapterItem.getId();
	            }
	            while ((title2.compareTo("") == 0) && (tocIndex >= 0)) {
	            	title2 = readTitle(tocIndex); // remonte la table des matieres pour trouver un titre
	              tocIndex--;
	            }
	            title = title2;
		 }
	     return title;
	}

	


	/**
	 * Reads only the given spine item with no walk back: "" when it has no nav point, "non" for a
	 * negative index. It overwrites title2, chapterPath and chapterItem.
	 */
	private String readTitle(int tocIndex) {
		 String title = "non";
		 if (tocIndex >= 0){
			 
	           
	            title2 = "";
	            chapterPath = book.findItemById(tableOfContents.getItemRefs().get(tocIndex).getIdref()).getHref();
	            
	            chapterItem = bookIndex.findNavPointByPath(chapterPath);
	            if (chapterItem != null) {
	                title2 = chapterItem.getId();
	            }
	          
	            title = title2;
		 }
	     return title;
	}

	


	/**
	 * Same lookup as findTitle; addOccurrence uses it when the session is not visible.
	 */
	private String findTitleFallback(int tocIndex) {
		 String title = "non";
		 if (tocIndex >= 0){
			 
	          
	            title2 = "";
	            chapterPath = book.findItemById(tableOfContents.getItemRefs().get(tocIndex).getIdref()).getHref();
	            
	            chapterItem = bookIndex.findNavPointByPath(chapterPath);
	            if (chapterItem != null) {
	                title2 = chapterItem.getId();
	            }
	            while ((title2.compareTo("") == 0) && (tocIndex >= 0)) {
	            	title2 = readTitle(tocIndex); // remonte la table des matieres pour trouver un titre
	              tocIndex--;
	            }
	            title = title2;
		 }
	     return title;
	}

	

	private void updateNavButtons() {
		SessionState session = SessionState.getInstance();
		SearchHeaderGadget backHeader = SessionState.getInstance().streamTracker.getPanel().getSearchAdapter(); 
		// Previous is enabled except at index 0 and next is enabled except at the last index; a
		// single result disables both. With 5 results and currentIndex 4 the header gets ("true",
		// "false").
		if (occurrences.size()!= 1){ // gere l'etat des boutons navigation
			if (currentIndex !=0){
				if(currentIndex!= occurrences.size()-1){
					backHeader.updateNavState("true", "true");
				}else{
					backHeader.updateNavState("true", "false");
				}
			}else{
				backHeader.updateNavState("false", "true");
			}
		}else{
			backHeader.updateNavState("false", "false");
		}
	}

	/**
	 * Refresh.
	 */
	public void refresh() {
		getActivity().runOnUiThread(new RemoveHighlightTask(this));
	}

	/**
	 * Search.
	 *
	 * @param term
	 *            the term
	 */
	public void search(String term){
		
		// efface les occurrences si le terme precedent a moins de 3 caracteres
		if (searchTerm.length() < 3){
				clearOccurrences();
		}
		// efface les occurrences d'articles si le terme est different
		if (term.compareTo(searchTerm) != 0)
		{
			clearArticleOccurrences();
		}
		searchTerm = term;
		
        // A running thread is reused: the request flag is lowered while the query changes, raised
        // again, and the thread is woken through its monitor. The first search creates and starts
        // the thread instead.
        if (searchThread != null) {
        	searchThread.setSearchRequested(false);
        	searchThread.setQuery(term);
        	searchThread.setSearchRequested(true);
        	synchronized(searchThread){
        		searchThread.notify();
        	}
        }
        else{
        	
            searchThread = new fr.cynenex.codex.gadgets.search2.SearchThread(this, SessionState.getInstance().currentSource, term);
            searchThread.setSearchRequested(true);
            searchThread.start();
         }
		
		}

	/**
	 * Navigate.
	 *
	 * @param cmd
	 *            the cmd
	 */
	public void navigate(int cmd){
		if(cmd == TYPE_PRIMARY) setMode(TYPE_PRIMARY);
		else if(cmd == TYPE_SECONDARY) setMode(TYPE_SECONDARY);
	}

	/**
	 * Select occurrence.
	 *
	 * @param chapterTitle
	 *            the chapter title
	 * @param positionId
	 *            the position id
	 */
	public void selectOccurrence(String chapterTitle,String positionId){
		SessionState session = SessionState.getInstance();
		// The text after the last "::" in positionId must parse as an int, or
		// NumberFormatException is thrown. Base path + book folder + "/" is used as a literal
		// separator, and the part after it is compared with each occurrence's file path.
		String[] chapterSplit = positionId.split("::");
		String[] splitTitle = chapterTitle.split(Pattern.quote(session.getListener().getPath()+session.getListener().getContent()+"/"));
		for (int i = 0; i < occurrences.size(); i++)
		{
			SearchOccurrence occurrence = occurrences.get(i);
			if (occurrence.getFilePath().compareTo(splitTitle[1]) == 0 && occurrence.getOccurrenceId() == Integer.parseInt(chapterSplit[chapterSplit.length-1]))
			{
				// currentIndex takes the occurrence id, not the list position, so next and
				// previous assume ids follow list order.
				currentIndex = occurrence.getOccurrenceId();
				
				refresh();
				highlight(occurrence.getOccurrenceId(),true);
				updateNavButtons();
			break;
				}
			}
		}

	/**
	 * Schedule scroll.
	 *
	 * @param index
	 *            the index
	 */
	public void scheduleScroll(int index) {
		SessionState session = SessionState.getInstance();
		// Runs on the host handler after 100 ms, carrying the run position.
		session.hostActivity.handler.postDelayed(new UpdateOccurrenceCountTask(this, index), 100);
	}

	/**
	 * Gets the search thread.
	 *
	 * @return the search thread
	 */
	public fr.cynenex.codex.gadgets.search2.SearchThread getSearchThread() {
		return searchThread;
	}

	/**
	 * This method is not implemented.
	 */
	@Override
	public void load(){}

	/**
	 * Notifies the web page that an article search started.
	 */
	public void onSearchStarted(){
		getWebView().loadUrlOnUiThread("javascript:Codex_rechercheArticleDemarree()");
	}

	/**
	 * Highlight a search result in the search webview.
	 *
	 * @param location
	 *            the location
	 * @param highlighted
	 *            the highlighted
	 */
	public void highlight(int location,boolean highlighted) {
		getActivity().runOnUiThread(new HighlightKeywordTask(this, location, highlighted));
	}

	/**
	 * True if the book is indexed.
	 *
	 * @return true, if the book has an index
	 */
	public boolean isIndexed() {
		return hasIndex;
	}

	/**
	 * Adds a search occurrence to the results.
	 *
	 * @param occurrence
	 *            the occurrence
	 */
	public void addOccurrence(SearchOccurrence occurrence) {
		// recherche titre chapitre
		String title;
		SessionState session = SessionState.getInstance();
		if (session.isVisible()){
			title = findTitle(occurrence.getTocIndex());
		}else{
			title = findTitleFallback(occurrence.getTocIndex());
		}
		// recherche le chemin du chapitre
		chapterName = book.findItemById(tableOfContents.getItemRefs().get(occurrence.getTocIndex()).getIdref()).getHref();
		occurrence.setFilePath(chapterName);
		script = "";
		// The list is appended before the page is told, so list order is navigation order.
		occurrences.add(occurrence);
		occurrenceJson = new JSONObject(); // creer JSON
		try
		{
			occurrenceJson.put("idOccurrence", occurrence.getOccurrenceId());
			occurrenceJson.put("chapitre",chapterName);
			occurrenceJson.put("indexDansChapitre",occurrence.getIndexInChapter());
			occurrenceJson.put("titre",title);
			occurrenceJson.put("extrait",occurrence.getExtract());
			occurrenceJson.put("localisation",occurrence.getLocation());
			occurrenceJson.put("taille",occurrence.getSize());

			// JSONObject.toString escapes the values, so the object can be pasted into the
			// javascript: URL as a literal.
			script = "var occurrence = "+ occurrenceJson.toString() +"; "; // Code javascript a executer

			// The anonymous function keeps the occurrence variable local to this one call.
			getWebView().loadUrlOnUiThread("javascript:(function (){ "+script + "Codex_ajouterOccurrence(occurrence, 0);})(); ");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called when a search is finished.
	 */
	public void onSearchFinished() {
		getWebView().loadUrlOnUiThread("javascript:Codex_rechercheArticleFinie()");
	}

	/**
	 * Called to clear all the search occurrences from the gadget search section.
	 */
	public void clearOccurrences() {
		SessionState session = SessionState.getInstance();

		// Nothing is cleared while the host activity is inactive; the list and the selection stay
		// as they are.
		if (session.hostActivity.ready){
			SearchHeaderGadget backHeader = SessionState.getInstance().streamTracker.getPanel().getSearchAdapter();
			backHeader.updateNavState("false", "false");
			occurrenceFound = false;
			// -1 means no selection, so the first NEXT_OCCURRENCE selects index 0.
			currentIndex = -1;
			occurrences.clear();
			getWebView().loadUrlOnUiThread("javascript: Codex_effacerToutesLesOccurences();");
		}
	}

	/**
	 * Loads the table of contents, spine and manifest of the book.
	 */
	public void loadIndex() {

		SessionState session = SessionState.getInstance();
		// Without a listener the book fields keep their earlier values, which are null on first
		// load.
		if (session.getListener() != null )
		{	
		chapterItems = session.getListener().getBookData().getTableOfContents().getNavPoints();
		tableOfContents = session.getListener().getBookData().getSpine();
		book = session.getListener().getBookData().getManifest();
		bookIndex = session.getListener().getBookData().getTableOfContents();
		}
			
		
	}
	

	/**
	 * Adds the an article occurrence to the search gadget.
	 *
	 * @param article
	 *            the article
	 */
	public void addArticleOccurrence(Article article) {
		String script;
		JSONObject articleJSONObject;
		// Only articles whose highlight equals the current term are shown, so results for an older
		// query are dropped. An empty term clears the article results instead.
		if (searchTerm.isEmpty() == false ){
			if (article.highlight.compareTo(searchTerm) == 0){
				articleJSONObject = new JSONObject(); // creer JSON
				try
				{
					articleJSONObject.put("titre",article.title);
					articleJSONObject.put("motclef",article.keyword);
					articleJSONObject.put("lien",article.link);

					script = "var params = "+ articleJSONObject.toString() +"; "; // Code javascript a executer

					getWebView().loadUrlOnUiThread("javascript:(function (){ "+script + "Codex_creerOccurrenceHtmlArticle(params);})(); ");

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}else{
			clearArticleOccurrences();
		}
	}

	/**
	 * Schedules an occurrence index update on the search gadget.
	 *
	 * @param index the index
	 */
	public void scheduleSelect(int index) {
		SessionState session = SessionState.getInstance();
		// Uses the same 100 ms delay as scheduleScroll.
		session.hostActivity.handler.postDelayed(new UpdateOccurrenceIndexTask(this, index), 100);

	}

	/**
	 * Clear article occurrences.
	 */
	public void clearArticleOccurrences() {
		getWebView().loadUrlOnUiThread("javascript:Codex_effacerToutesLesOccurencesArticle()");
	}

	/** 
	 * Update.
	 *
	 * @param observable
	 *            The observable object.
	 * @param data
	 *            The data passed to update()
	 */
	@Override
	public void update(Observable observable, Object data) {
		SessionState session = SessionState.getInstance();
		// Events are ignored while the host activity is inactive, and only Events carrying a
		// String value are handled.
		if (session.hostActivity.ready){
			session = SessionState.getInstance();
			if (data instanceof Event<?>){
				if (((Event<String>) data).getValue() instanceof String){
					Event<String> command = (Event<String>) data; 
					if ((command.getCode() == TYPE_PRIMARY) || (command.getCode() == TYPE_SECONDARY)) navigate(command.getCode());
					else if (command.getCode().intValue() == EventCodes.CLEAR_SEARCH.intValue()) {clearOccurrences(); clearArticleOccurrences();} 
					else if (command.getCode().intValue() == EventCodes.REFRESH_SEARCH.intValue()) refresh(); 
					else if (command.getCode().intValue() == EventCodes.NEXT_OCCURRENCE.intValue()){ Log.d("codex", "RECHERCHE_SUIVANT");
						// Stops at the last result; the nav buttons are refreshed either way.
						if(currentIndex < occurrences.size() -1){
							currentIndex++;
							SearchOccurrence occurrence = occurrences.get(currentIndex);
							// Builds "Codex_SearchOccurence_<indexInChapter>::<occurrenceId>".
							// Index 3 and id 12 give "Codex_SearchOccurence_3::12", and
							// selectOccurrence parses the 12.
							String occurrenceId = "Codex_SearchOccurence_" + occurrence.getIndexInChapter() +"::"+occurrence.getOccurrenceId();
							String filePath = occurrence.getFilePath();
							String pathPrefix = session.getListener().getPath();
							EventHub.getInstance().textChannel.publish(new Event<>("", EventCodes.OCCURRENCE_SELECTED));
							highlight(occurrence.getOccurrenceId(), true);

							if (occurrenceId.compareTo("") != 0)
							{	
								// selectOccurrence strips base path + book folder + "/" from this
								// path, leaving the file path of the occurrence.
								selectOccurrence(pathPrefix + session.getListener().getContent() + "/" + filePath, occurrenceId);
								SessionState.getInstance().streamTracker.getPanel().getLectureController().openSearchResult(pathPrefix + session.getListener().getContent() + "/" + filePath, occurrenceId);
							}
						}
						updateNavButtons();
					}else if (command.getCode().intValue() == EventCodes.PREVIOUS_OCCURRENCE.intValue() ){
						// Stops at the first result.
						if(currentIndex > 0){
							currentIndex--;
							SearchOccurrence occurrence = occurrences.get(currentIndex);
							String occurrenceId = "Codex_SearchOccurence_" + occurrence.getIndexInChapter() +"::"+occurrence.getOccurrenceId();
							String filePath = occurrence.getFilePath();
							String pathPrefix = session.getListener().getPath();
							EventHub.getInstance().textChannel.publish(new Event<>("", EventCodes.OCCURRENCE_SELECTED));
							highlight(occurrence.getOccurrenceId(), true);
							if (occurrenceId.compareTo("") != 0)
							{	
								selectOccurrence(pathPrefix + session.getListener().getContent() + "/" + filePath, occurrenceId);
								SessionState.getInstance().streamTracker.getPanel().getLectureController().openSearchResult(pathPrefix + session.getListener().getContent() + "/" + filePath, occurrenceId);
							}
						}
						updateNavButtons();
					}

				}
			}
		}

	}

}
