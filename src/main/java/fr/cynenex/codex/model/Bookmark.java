/*
 * A reader bookmark stored with ORMLite in the table "signets": the publication it belongs to, a
 * date string, the chapter title and content, chapter and page numbers, left, center and right
 * flags, and an optional table-of-contents reference. compareTo sorts bookmarks by position in the
 * book.
 */
package fr.cynenex.codex.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "signets")
public class Bookmark implements Comparable<Bookmark> {

    /**
     * The database assigns this id when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "publicationId")
    private String publicationId;
    @DatabaseField(columnName = "date")
    private String date;
    @DatabaseField(columnName = "titreChapitre")
    private String chapterTitle;
    @DatabaseField(columnName = "contenu")
    private String content;
    @DatabaseField(columnName = "chapitre")
    private int chapter=0;
    @DatabaseField(columnName = "page")
    private int page=0;


    // Orders by chapter, then by page; the same chapter and page compare as equal
    @Override
    public int compareTo(Bookmark bookmark) {
        // The same chapter with a lower page gives -1, and so does a lower chapter; every other
        // case gives 1. For example, chapter 2 page 5 compared with chapter 2 page 3 fails the
        // first three tests and returns 1, and chapter 3 compared with chapter 2 also returns 1.
        if (chapter == bookmark.getChapter() && page < bookmark.getPage())
            return -1;
        else if (chapter < bookmark.getChapter())
            return -1;
        else if (chapter == bookmark.getChapter() && page == bookmark.getPage())
            return 0;
        else
            return  1;
    }

    /**
     * Has no initializer, so it defaults to false like the other two flags.
     */
    @DatabaseField(columnName = "isCenter")
    private boolean center;
    @DatabaseField(columnName = "isLeft")
    private boolean left=false;
    @DatabaseField(columnName = "isRight")
    private boolean right=false;

    /**
     * Stays null unless setTocRef is called.
     */
    @DatabaseField(columnName = "refIdTableDesMatieres")
    private String tocRef=null;

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public int getChapter() {
        return chapter;
    }

    public int getPage() {
        return page;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTocRef(String tocRef) {
        this.tocRef = tocRef;
    }

    public String getContent() {
        return content;
    }

    public boolean isCenter() {
        return center;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public boolean isLeft() {
        return left;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public boolean isRight() {
        return right;
    }

    public String getDate() {
        return date;
    }

    public void setRight(boolean right) {
        this.right = right;
    }
}
