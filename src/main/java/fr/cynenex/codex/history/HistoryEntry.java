/*
 * Holds a page, an offset and an id fixed at construction; NavigationHistory matches entries by
 * page and offset only.
 */
package fr.cynenex.codex.history;

public class HistoryEntry {

	private int page;
	private int offset;
	private String id;
	
	public HistoryEntry(int page, int offset, String id)
	{
		this.page=page;
		this.offset=offset;
		this.id=id;
	}
	
	public String getId()
	{
		return this.id;
	}
	public int getPage()
	{
		return page;
	}
	
	public int getOffset()
	{
		return offset;
	}
}
