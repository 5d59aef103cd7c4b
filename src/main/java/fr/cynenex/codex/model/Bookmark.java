package fr.cynenex.codex.model;

/**
 * Chapter and page start at 0 and left and right start false. Center has no initializer, so it
 * also starts false. tocRef starts null.
 */
@com.a.a.a.a_2(b = "signets")
public class Bookmark implements Comparable<Bookmark> {

    @com.a.a.b.a_2(a = "publicationId")
    private String publicationId;
    @com.a.a.b.a_2(a = "date")
    private String date;
    @com.a.a.b.a_2(a = "titreChapitre")
    private String chapterTitle;
    @com.a.a.b.a_2(a = "contenu")
    private String content;
    @com.a.a.b.a_2(a = "chapitre")
    private int chapter=0;
    @com.a.a.b.a_2(a = "page")
    private int page=0;


    // Orders by chapter, then by page; never reports equality
    @Override
    public int compareTo(Bookmark bookmark) {
        // Within one chapter the lower page sorts first, so chapter 2 page 3 comes before chapter
        // 2 page 5. Across chapters only the chapter counts, so chapter 1 page 90 comes before
        // chapter 2 page 1.
        if (chapter == bookmark.getChapter() && page < bookmark.getPage())
            return -1;
        else if (chapter < bookmark.getChapter())
            return -1;
        else
            return  1;
    }

    @com.a.a.b.a_2(a = "isCenter")
    private boolean center;
    @com.a.a.b.a_2(a = "isLeft")
    private boolean left=false;
    @com.a.a.b.a_2(a = "isRight")
    private boolean right=false;

    @com.a.a.b.a_2(a = "refIdTableDesMatieres")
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
