/*
 * Finds every occurrence of a keyword in one chapter's text, matching against a lowercased copy
 * with combining diacritics removed. For each match it builds a SearchOccurrence holding a context
 * extract taken from the original text. setText and setArticleIndex must be called before search.
 * The keyword is not normalized here, so it must already be lowercase and accent-free to match.
 * Occurrences are numbered through the shared SearchRun and passed to the reader while under
 * SearchRun.limit.
 */
package fr.cynenex.codex.gadgets.search;

import java.text.Normalizer;
import java.util.ArrayList;

public class OccurrenceFinder {

    private int articleIndex;
    private int currentIndex;
    private int keywordLength;
    private String text;
    private ArrayList<SearchOccurrence> results;
    private SearchWebGadget listener;
    private SearchRun metrics;

    public OccurrenceFinder(SearchRun pMetrics, SearchWebGadget pReader){
        results=new ArrayList<SearchOccurrence>();
        listener=pReader;
        metrics=pMetrics;
    }

    /**
     * Example: "Élève" lowercases to "élève", NFD splits each é into e plus a combining acute, and
     * removing the marks gives "eleve".
     */
    private String normalizeText(){
        String t = text.toLowerCase();
        String chars = Normalizer.normalize(t, Normalizer.Form.NFD);
        String asciiString = chars.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return asciiString;
    }

    public void setCurrentIndex(int pCurrent){
        currentIndex=pCurrent;
    }
    public boolean search(String keyword,SearchThread pThread) {
        keywordLength=keyword.length();
        results.clear();
        int fromIndex = 0;
        int occIndex=0;
        int PadSize=100;
        String unormalizedText=text;
        int textLength=unormalizedText.length();
        // search replaces the original text field with its normalized form, while unormalizedText
        // keeps the original for extracts.
        text=normalizeText();

        while (true) {
            int index = text.indexOf(keyword, fromIndex);
            if (index != -1) {

                // When the thread reports a new search request, this returns false at once and
                // leaves results holding only the matches found so far.
                if (pThread.isSearchRequested() == false) {

                    SearchOccurrence s = new SearchOccurrence();

                    metrics.advance();

                    s.setIndexInChapter(occIndex);
                    // Both indexes are this chapter's running count. The occurrence id is the
                    // SearchRun position after advance.
                    s.setIndex(occIndex);
                    s.setOccurrenceId(metrics.getPosition());

                    // Extract of up to PadSize characters on each side of the occurrence
                    String text;
                    // With PadSize 100 and textLength 500: index 40 gives substring(0,140) at
                    // location 40, index 300 gives (200,400) at location 100, and index 450 gives
                    // (350,500) at location 100. Location is the keyword offset inside the
                    // extract.
                    if((index<PadSize)&&(index+PadSize>textLength)) {
                        text = unormalizedText.substring(0, textLength);

                        s.setLocation(index);
                    }
                    else
                    if((index<PadSize)&&(index+PadSize<=textLength)) {
                        text = unormalizedText.substring(0, index + PadSize);

                        s.setLocation(index);
                    } else
                    if(((index - PadSize)>=0)&&(index+PadSize>textLength)) {
                        text = unormalizedText.substring(index - PadSize, textLength);

                        s.setLocation(PadSize);

                    } else {
                        text = unormalizedText.substring(index - PadSize, index + PadSize);

                        s.setLocation(PadSize);

                    }


                    s.setExtract(text);

                    s.setSize(keywordLength);

                    s.setTocIndex(articleIndex);
                    results.add(s);


                    // Every match is kept in results, but only those with a position below the
                    // limit reach the GUI.
                    if (metrics.getPosition()<SearchRun.limit) {
                        // Envoi de l occurrence au GUI.
                        listener.addOccurrence(s);
                    }
                    // The next search starts after this match, so overlaps are skipped, e.g. "aa"
                    // is found once in "aaa".
                    fromIndex = index + keyword.length();
                    occIndex++;

                } else {
                    return false;
                }
            } else {
                return (results.size()!=0);
            }
        }
    }

    public void setText(String pText){
        text=pText;
    }

    public void setArticleIndex(int pTocIndex){
        articleIndex=pTocIndex;
    }

}
