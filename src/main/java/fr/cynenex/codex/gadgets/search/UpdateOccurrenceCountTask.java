/*
 * Runnable that shows the total occurrence count through Codex_majNbOccurrences. The target view
 * depends on the recherche_article string resource.
 */
package fr.cynenex.codex.gadgets.search;

import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.SessionState;

class UpdateOccurrenceCountTask implements Runnable {
    final SearchWebGadget reader;
    final int occurrenceCount;

    UpdateOccurrenceCountTask(SearchWebGadget pReader, int pCount){
        reader=pReader;
        occurrenceCount=pCount;
    }

    public void run(){
        int n=occurrenceCount;
        // The shown count becomes 0 when the term is empty, the count is negative or the reader
        // holds no occurrences. For example, a count of 5 with an empty occurrence list shows 0.
        if ((reader.searchTerm.isEmpty())||(occurrenceCount<0)||(reader.occurrences.size()==0)) {
            n = 0;
        }
        // When the recherche_article resource is not "true", the count goes to the current
        // screen's search header instead of this reader.
        if (SessionState.getInstance().hostActivity.getString(StringRes.recherche_article).compareTo("true") != 0) {

            SessionState.getInstance().streamTracker.getPanel().getSearchAdapter().getWebView().loadUrlOnUiThread("javascript: Codex_majNbOccurrences('"+n+"');");

        } else {

            reader.getWebView().loadUrlOnUiThread("javascript: Codex_majNbOccurrences('" + n + "');");
        }
    }


}
