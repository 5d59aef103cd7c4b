/*
 * Plain record of a book id, its status code, and owned and sample flags.
 */
package fr.cynenex.codex.download;

public class BookEntry
{
	public String bookId;
	public int status;
	public boolean owned;
	public boolean sample;
	
	public BookEntry(String bookId, int status, boolean owned,boolean s)
	{
		this.bookId = bookId;
		this.status = status;
		this.owned = owned;
		this.sample = s;
	}
}
