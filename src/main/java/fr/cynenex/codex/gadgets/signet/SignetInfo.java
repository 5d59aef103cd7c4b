/*
 * Plain mutable holder for one bookmark's page, title, chapter number and NavPoint anchor; it has
 * no logic, so unset fields keep Java defaults: zero for page and chapter, null for title and
 * anchor.
 */
package fr.cynenex.codex.gadgets.signet;

import fr.cynenex.codex.epub.NavPoint;

/**
 * Class storing Bookmark-representation for the displayed chapter
 */
public class SignetInfo {

	private int page;
	private String title;
	private int chapter;
	private NavPoint anchor;

	public NavPoint getAnchor() {
		return anchor;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public void setAnchor(NavPoint anchor) {
		this.anchor = anchor;
	}

	public int getPage() {
		return page;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getTitle() {
		return title;
	}

	public int getChapter() {
		return chapter;
	}
}
