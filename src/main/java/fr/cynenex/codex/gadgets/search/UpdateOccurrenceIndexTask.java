/*
 * Runnable that sends the current occurrence number to Codex_majNbOccurencesArticle in the
 * reader's web view. It sends 0 instead when the search term is empty or the index is negative.
 */
package fr.cynenex.codex.gadgets.search;

class UpdateOccurrenceIndexTask implements Runnable {
    final SearchWebGadget reader;
    final int occurrenceIndex;

    UpdateOccurrenceIndexTask(SearchWebGadget pReader, int pIndex){
        reader=pReader;
        occurrenceIndex=pIndex;
    }

    public void run(){
        int n=occurrenceIndex;
        if ((reader.searchTerm.isEmpty())||(occurrenceIndex<0)){
            n=0;
        }
        reader.getWebView().loadUrlOnUiThread("javascript:Codex_majNbOccurencesArticle('" + n + "')");
    }


}
