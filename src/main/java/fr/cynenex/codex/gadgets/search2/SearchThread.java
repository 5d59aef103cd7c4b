/*
 * Background thread that loads the publication's index once and then answers search queries
 * against it until it is interrupted. run parses the file of the codex:index manifest item through
 * FeedParser, then loops: after setSearchRequested(true) it scans the articles, tests each keyword
 * against the query with isFound, and reports matches and counts to the SearchWebGadget; after
 * that it waits on its own monitor. query and the flags are volatile because setQuery and
 * setSearchRequested run on other threads while the loop reads them.
 */
package fr.cynenex.codex.gadgets.search2;

import android.util.Log;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.epub.ManifestItem;
import fr.cynenex.codex.gadgets.search.ChapterEntry;
import fr.cynenex.codex.gadgets.search.SearchWebGadget;
import fr.cynenex.codex.model.Publication;

import java.util.ArrayList;

public class SearchThread extends Thread{
    private FeedParser myParser;
    private volatile String query = "";
    private SearchWebGadget searchEngine;
    private Publication epub;
    private volatile boolean searchCriteriaReceived = false;
    private volatile boolean running = true;
    private volatile boolean beingSearched = false;
    /**
     * Caps the articles passed to addArticleOccurrence in one search; the count given to
     * scheduleSelect is not capped.
     */
    private static int MAX = 100;
 
    
    public SearchThread(SearchWebGadget searchEngine, Publication epub, String query){
     this.searchEngine=searchEngine;
     this.epub = epub;
     this.query = query;
    }
    
    // every non-empty word of the pattern must be contained in some word of the subject
    private boolean isFound(String subject, String pattern){
    	// Leading whitespace yields an empty first token, which the isEmpty check skips, and
    	// matching ignores case. Example: subject "Droit civil français" with pattern "civ fra"
    	// gives true, because "civil" contains "civ" and "français" contains "fra"; pattern "civ
    	// pénal" gives false. A pattern made only of spaces matches everything.
    	String[] splittedSubject = subject.split("\\s+");
    	String[] patterns = pattern.split("\\s+");
    	for (String aPattern : patterns){
    		if (!aPattern.isEmpty()) {
	    		boolean found = false;
	    		for (String aWord : splittedSubject){
	    			if (aWord.toLowerCase().contains(aPattern.toLowerCase())){
	    				found = true;
	    			}
	    		}
	    		if (!found){
	    			return false;
	    		}
    		}
    	}
    	return true;
    } 
   
    
    public void setQuery(String query){
    	this.query = query;
    }
    
    /**
     * True once the last search ran to its end with no newer request, which is also when run is
     * about to wait.
     */
    public boolean isIdle(){ 
        return beingSearched;  
    }

    /**
     * Only sets the flag; the loop sees it on its next pass or, if it is waiting, after it is
     * woken.
     */
    public void setSearchRequested(boolean searchCriteriaReceived){
    	this.searchCriteriaReceived=searchCriteriaReceived;
    }

    public void run() {
    	// With no index item the thread ends at once and never serves a search.
    	ManifestItem item = SessionState.getInstance().getListener().getManifestItem("codex:index");
    	String path = null;

    	if(item==null) {
    		return;
    	}

    	// Purchased and evaluation copies sit under different folders: data directory, package
    	// name, achats or evaluation, publication name, OEBPS path, then the item's href.
    	if (!this.epub.isEvaluation())
    		path = CodexUtils.getDataDirectory()+SessionState.getInstance().hostActivity.getPackageName()+"/achats/"+ this.epub.getPublicationName()+"/"+
        		this.epub.getOebpsPath()+"/"+item.getHref();
    	else
    		path = CodexUtils.getDataDirectory()+SessionState.getInstance().hostActivity.getPackageName()+"/evaluation/"+ this.epub.getPublicationName()+"/"+
            		this.epub.getOebpsPath()+"/"+item.getHref();

        // The key is decoded from the current source's key bytes and passed to the chapter, so
        // FeedParser can decrypt the index.
        ChapterEntry chapter = new ChapterEntry(path,item.isLinear(), Cipher.decodeKey(SessionState.getInstance().getCurrentSource().getKeyBytes()));
        myParser = new FeedParser();
        myParser.parse(chapter);

        // The list is read once and reused for every search; each search rewrites the highlight of
        // every article it visits.
        ArrayList<Article> msgs = myParser.getHandler().getArticles();


        while (running){
            if (searchCriteriaReceived){
                // Cleared before scanning so that a request arriving during the scan sets it again
                // and is caught by the break below.
                searchCriteriaReceived=false;
                // Stays false when the scan is cut short, so the loop skips waiting and starts the
                // new search at once.
                beingSearched=false;
                searchEngine.clearArticleOccurrences();
                searchEngine.onSearchStarted();

                searchEngine.scheduleSelect(0);
                int counter = 0;
                if (query.length()!=0 && !query.isEmpty()){
                    for(Article art : msgs){
                    	if(searchCriteriaReceived)
                    		break;
                    	art.highlight="";

                        if (isFound(art.keyword,query)) {
                            counter++;
                        	art.highlight=query;
                        	// counter counts every match: with 150 matches, 100 articles are added
                        	// and scheduleSelect finally receives 150.
                        	if (counter<=MAX){
                                    searchEngine.addArticleOccurrence(art);
                                }
                            }
                        // Called after each article so the shown count grows during the scan.
                        searchEngine.scheduleSelect(counter);
                    }
                    searchEngine.scheduleSelect(counter);
                	if (!searchCriteriaReceived)
                		beingSearched=true;
                }
                else{
                    searchEngine.clearArticleOccurrences();
                	searchEngine.scheduleSelect(0);
                	searchEngine.onSearchFinished();
                	beingSearched = true;
                }
                searchEngine.onSearchFinished();
            }
            if (beingSearched){
                try {
                    // wait until a new search is requested
                    final Thread th = this.currentThread();
                    // wait() needs the monitor of this thread object, so waking it takes a notify
                    // on the same object; an interrupt also wakes it and ends the loop.
                    synchronized (th){
                    	Log.d("recherche article", "wait");
                    	if (query.isEmpty() || query.length()==0){
                            searchEngine.clearArticleOccurrences();
                    		searchEngine.scheduleSelect(0);
                    		searchEngine.onSearchFinished();
                    	}
                        // Checked again under the monitor so a request already received is served
                        // without waiting.
                        if (!searchCriteriaReceived)
                            th.wait();                      
                    }
                } catch (InterruptedException e) {
                    running = false;
                }
            }  
        }
    }
}
