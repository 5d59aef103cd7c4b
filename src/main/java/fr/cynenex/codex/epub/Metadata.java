/*
 * Holds a few metadata values in public fields, tied to its owning Book by a final reference set
 * at construction.
 */
package fr.cynenex.codex.epub;

public class Metadata {
    final Book book;
    public String title;
    public String rights;
    public String identifier;
    public String date;
    public int count;

    public Metadata(Book book) {
        this.book = book;
    }
}
