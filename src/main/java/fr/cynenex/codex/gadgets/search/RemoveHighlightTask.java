/*
 * Runnable that calls Codex_RemoveHighlightCurrentKeyword in the reader's web view.
 */
package fr.cynenex.codex.gadgets.search;

class RemoveHighlightTask implements Runnable{
    final SearchWebGadget reader;

    RemoveHighlightTask(SearchWebGadget pReader){
        reader=pReader;
    }

    public void run(){
        reader.getWebView().loadUrl("javascript: Codex_RemoveHighlightCurrentKeyword();");
    }
}
