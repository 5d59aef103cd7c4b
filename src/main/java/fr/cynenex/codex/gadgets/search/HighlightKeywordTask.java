/*
 * Runnable that calls Codex_HighlightCurrentKeyword in the reader's web view, with the index and
 * current flag both quoted, e.g. ('3','true').
 */
package fr.cynenex.codex.gadgets.search;

class HighlightKeywordTask implements Runnable{
    final SearchWebGadget reader;
    final int index;
    final boolean current;

    HighlightKeywordTask(SearchWebGadget pReader, int pIndex,boolean pCurrent){
        reader=pReader;
        index=pIndex;
        current=pCurrent;
    }

    public void run(){
        reader.getWebView().loadUrl("javascript: Codex_HighlightCurrentKeyword('"+index+"','"+current+"');");
    }
}
