/*
 * Plain record of one index entry, filled by ArticleHandler and SearchThread.
 */
package fr.cynenex.codex.gadgets.search2;

public class Article {
	public String keyword;
	public String title;
    public String link;
    public String highlight;
}
