package fr.cynenex.codex.gadgets.search;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.epub.ManifestItem;
import fr.cynenex.codex.epub.Spine;
import fr.cynenex.codex.epub.SpineItem;

import java.util.ArrayList;

/**
 * The Class SearchRun.
 */
public class SearchRun {
	
	/** The limit. */
	public static int limit = 100;
	
	/** The chapters. */
	private ArrayList<ChapterEntry> chapters = new ArrayList<ChapterEntry>();;
	
	/** The matches. */
	private ArrayList<OccurrenceFinder> matches= new ArrayList<OccurrenceFinder>();;
	
	/** The thread. */
	private SearchThread thread;

    
    /** The cancelled flag. */
    private boolean cancelled = false;
	
	/** The gadget. */
	private SearchWebGadget gadget;;
	
	/** The matcher. */
	private OccurrenceFinder matcher;
	
	/** The match count. */
	private int matchCount;

	
	/** The position. */
	private int position;
    
    /**
     * Instantiates a new search run.
     *
     * @param thread the thread
     * @param gadget the gadget
     */
    public SearchRun(SearchThread thread, SearchWebGadget gadget) {
        this.thread = thread;
        this.gadget = gadget;

        SessionState session = SessionState.getInstance();
		// One entry per spine item in spine order, so a chapter's list index equals the toc index
		// used by its occurrences.
		Spine tocList = session.getListener().getBookData().getSpine();

		// ajoute les chapitres de la dataSource à une arraylist
		for (int i = 0; i < tocList.getItemRefs().size(); i++)
		{
			SpineItem item = tocList.getItemRefs().get(i);
			ManifestItem manifestItem = session.getListener().getBookData().getManifest().findItemById(item.getIdref());
			// Full path is base path + book folder + "/" + manifest href.
			String path = session.getListener().getPath() + session.getListener().getContent() + "/"+ manifestItem.getHref();
			// Every chapter gets a key derived from the current source's key.
			chapters.add(new ChapterEntry(path,manifestItem.isLinear(), Cipher.decodeKey(session.getCurrentSource().getKeyBytes())));
		}

        // -1 before the first match; advance raises it by one.
        position = -1;
        matcher = new OccurrenceFinder(this, gadget);
    }
    
    /**
     * Gets the position.
     *
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * Gets the chapters.
     *
     * @return the chapters
     */
    public ArrayList<ChapterEntry> getChapters() {
        return chapters;
    }
    

	/**
	 * Sets the position.
	 *
	 * @param position the new position
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Advance.
	 */
	public void advance() {
        position += 1;

    }
    
    /**
     * Search chapter.
     *
     * @param query the query
     * @param articleIndex the article index
     * @param chapitre the chapitre
     * @return true, if successful
     */
    public boolean searchChapter(String query, int articleIndex, String chapitre) {
        boolean result = false;
        // A pending new request returns true without searching, so the thread can move on.
        if (thread.isSearchRequested()) {
        	return true;
        }
        else {
            matchCount = 0;

            matcher.setText(chapitre);
            matcher.setArticleIndex(articleIndex);
            // The matcher continues from the run's current position, so numbering carries across
            // chapters.
            matcher.setCurrentIndex(position);
            if (matcher.search(query, thread)) result = true;
            else result = false;
        }

        return result;
    }

}
