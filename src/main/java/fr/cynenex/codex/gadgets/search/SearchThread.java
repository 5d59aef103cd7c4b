package fr.cynenex.codex.gadgets.search;

import android.content.Context;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * The Class SearchThread runs the search procedure in a separate thread.
 */
public class SearchThread extends Thread{
    
    /** The search requested. */
    private volatile boolean searchRequested = false;
    
    /** The done. */
    private volatile boolean running = true, done = false;
	
	/** The gadget. */
	private SearchWebGadget gadget;
    
    /** The query. */
    private volatile String query;
    
    /** The context. */
    private Context context;

    /** The search run. */
    private SearchRun searchRun;
    
    /**
     * Instantiates a new search thread.
     *
     * @param context the context
     * @param query the query
     */
    public SearchThread(Context context, String query) {
        this.context = context;
        this.query = query;
        gadget = SessionState.getInstance().streamTracker.getPanel().getSearchPanel();
    }
    
    
    
    
    /**
     * Strip accents.
     *
     * @param input the chain containing accents
     * @return the string
     */
    //modifie la chaine de caracteres afin d'enlever les accents contenus dans celle ci
    private String stripAccents(String input) {
  	  input = Normalizer.normalize(input, Normalizer.Form.NFD);
  	  // NFD splits accented letters into a base letter plus combining marks in U+0300–U+036F,
  	  // which are then removed: "é" becomes "e".
  	  Pattern pattern = Pattern.compile("[\u0300-\u036F]");
  	  return pattern.matcher(input).replaceAll("");
  	}

    /**
     * Gets the search run.
     *
     * @return the search run
     */
    public SearchRun getSearchRun() {
        return searchRun;
    }

    /**
     * Sets the search requested.
     *
     * @param requested the new search requested
     */
    public void setSearchRequested(boolean requested) {
        // Callers lower the flag, change the query, then raise it. run clears it when a search
        // starts, and the chapter loop checks it to abandon a search that has been superseded.
        this.searchRequested = requested;
    }

    /**
     * Checks if is search requested.
     *
     * @return true, if is search requested
     */
    public boolean isSearchRequested() {
		return searchRequested;
	}

	/**
	 * Sets the gadget.
	 *
	 * @param gadget the new gadget
	 */
	public void setGadget(SearchWebGadget gadget) {
		this.gadget = gadget;
	}

	/** 
     * Checks if the search is done.
     *
     * @return true, if done
     */
    public boolean isDone() {
		return done;
	}

    /**
     * Sets the query.
     *
     * @param query the new query
     */
    public void setQuery(String query) {
		this.query = query;
	}
	
	/**
	 * The body of this thread.
	 */
	@Override
	public void run() {
	
		EventHub hub = EventHub.getInstance();

	    // Nothing in this class sets running to false, so the loop lasts as long as the thread.
	    while (running) {
		    if (searchRequested) {
	        	// Cleared before the run so that a request arriving mid-run ends the chapter loop
	        	// and restarts with the new query.
	        	searchRequested = false;
	        	done = false;
	        	searchRun =  new SearchRun(this, gadget);
	        	searchRun.setPosition(-1);
	        	
	    		gadget.clearOccurrences();
	    		hub.commandChannel.publish(new Event<>("",EventCodes.SEARCH_STARTED));
	    		hub.commandChannel.publish(new Event<>("0",EventCodes.OCCURRENCE_COUNT)); //reset numero resultat       		

	    		// Queries of one or two characters are not searched; they clear the results and
	    		// report a count of 0.
	    		if (query.length() > 2) {
	    			for (int i = 0; (i < searchRun.getChapters().size()) && !searchRequested; i++) {
	    				ChapterEntry chapter = searchRun.getChapters().get(i);
	    				XmlDocumentLoader loader = new XmlDocumentLoader(chapter);
    					if(loader.getHandler().getBuffer()!= null){
    						// The query is lowercased and then has its accents stripped; the
    						// chapter position i is passed as the article index.
    						boolean completed = searchRun.searchChapter(stripAccents(query.toLowerCase()), i/*<- id de chapitre*/, loader.getHandler().getBuffer().toString()); //recherche dans le chapitre
    						if(loader.getHandler().getBuffer().length() > 0)
    							loader.getHandler().getBuffer().delete(0,loader.getHandler().getBuffer().length()-1);
    						try {
    							// Pauses 150 ms between chapters.
    							Thread.currentThread().sleep(150);
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}
    						
    					}
    					// A scroll is scheduled after every chapter, including chapters with no
    					// buffer. The position is the id of the last occurrence (from 0), so the
    					// count is one more.
    					gadget.scheduleScroll(searchRun.getPosition() + 1);
    				}
    				gadget.scheduleScroll(searchRun.getPosition() + 1);
    				// done is set only when not superseded; otherwise the loop starts the new
    				// query at once.
    				if (!searchRequested) 
    					{
    				done=true;
    					}

				}else{
					//le nombre de caracteres doit etre superieur a 2
					hub.commandChannel.publish(new Event<>("",EventCodes.CLEAR_SEARCH));
	    			hub.commandChannel.publish(new Event<>("",EventCodes.SEARCH_FINISHED));
	    			hub.commandChannel.publish(new Event<>("0",EventCodes.OCCURRENCE_COUNT)); //reset numero resultat 
					done=true;
				}
	    		// Published after both branches, so a short query publishes SEARCH_FINISHED twice.
	    		hub.commandChannel.publish(new Event<>("",EventCodes.SEARCH_FINISHED));
	    	} 
		    // The thread waits on its own monitor until notified or interrupted. The
		    // InterruptedException is swallowed and the loop checks the flag again.
		    if(done){
		    	try {
					Thread thread = Thread.currentThread();
					synchronized (thread) {
						thread.wait();
					}
				} catch (InterruptedException e) {					
				}
		    	
		    }
	    }
	    
	}
}
