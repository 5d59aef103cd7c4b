/*
 * Holds everything read from one EPUB publication in a single mutable object. The constructor
 * creates an empty Metadata (linked back to this book), Manifest, Spine, TableOfContents and
 * Collections2, plus empty lists, so later code only has to fill them. The collection getters
 * return the book's own lists and parts rather than copies, so whatever a caller adds through them
 * becomes part of the book. Most text fields start as empty strings; the others start as null.
 */
package fr.cynenex.codex.epub;

import java.util.ArrayList;
import java.util.Date;

public class Book {
    private Metadata metadata;
    private Date modificationDate;
    private String version;
    private String identifier;
    private String title;
    private String subtitle;
    private String description;
    private ArrayList<String> idList;
    private String language;
    private String author;
    private String contributor;
    private ArrayList<String> filePaths;
    private String rootFilePath;
    private String copyright;

    public String getPublisher() {
        return publisher;
    }

    private String publisher;
    private String cover;
    private ArrayList<MetadataPair> metadataEntries;

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public String getAuthor() {
        return author;
    }

    public TableOfContents getTableOfContents() {
        return tableOfContents;
    }

    public String getTitle() {
        return title;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public ArrayList<String> getIdList() {
        return idList;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Collections2 getCollections() {
        return collections;
    }

    public String getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<MetadataPair> getMetadataEntries() {
        return metadataEntries;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getRelation() {
        return relation;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Manifest getManifest() {
        return manifest;
    }

    public String getGenerator() {
        return generator;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getReferencedFiles() {
        return referencedFiles;
    }

    public void setGenerator(String generator) {
        this.generator = generator;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setContributor(String contributor) {
        this.contributor = contributor;
    }

    public String getSource() {
        return source;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getContributor() {
        return contributor;
    }

    public String getFormat() {
        return format;
    }

    public Spine getSpine() {
        return spine;
    }

    public ArrayList<String> getFilePaths() {
        return filePaths;
    }
    private String relation;
    private String generator;
    private String source;
    private String subject;
    private String format;
    private Collections2 collections;
    private Manifest manifest;
    private Spine spine;
    private TableOfContents tableOfContents;
    private ArrayList<String> referencedFiles;
    public Book() {

        // Metadata receives this book before the remaining fields below are set, so it should not
        // read them during its own construction.
        metadata = new Metadata(this);
        manifest = new Manifest();
        spine = new Spine();
        tableOfContents = new TableOfContents();
        metadataEntries = new ArrayList<>();
        filePaths = new ArrayList<>();
        referencedFiles = new ArrayList<>();
        collections = new Collections2();
        // One chained assignment gives each listed field the same empty string, so their getters
        // never return null on a fresh book. identifier, title, rootFilePath and modificationDate
        // are not in the chain and stay null until set.
        this.contributor =
        this.copyright =
        this.description =
                this.language =
                        this.publisher =
                                this.generator =
                                        this.relation =
                                                this.source =
                                                        this.subject = this.format =
                                                                this.author =
                                                                        this.version = "";
        // cover and subtitle are set to null explicitly, so a missing cover or subtitle reads as
        // null, not "".
        this.cover = null;
        // idList has no setter; callers fill it through getIdList.
        this.idList = new ArrayList<>();
        this.subtitle = null;
    }

    public void setRootFilePath(String rootFilePath) {
        this.rootFilePath = rootFilePath;
    }

    public String getRootFilePath() {
        return rootFilePath;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getLanguage() {
        return language;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

}
