/*
 * Names one file of an EPUB archive by its path and keeps its text content. The static constants
 * give the fixed entry paths that an EPUB container uses.
 */
package fr.cynenex.codex.epub;

public class EpubEntry {
    static String MIMETYPE = "mimetype";
    static String CONTAINER_XML = "META-INF/container.xml";
    static String ENCRYPTION_XML = "META-INF/encryption.xml";
    static String DISPLAY_OPTIONS_XML = "META-INF/com.apple.ibooks.display-options.xml";
    String path;
    /**
     * zipName and content start as empty strings, so getContent returns "" until something assigns
     * content.
     */
    String zipName = "";
    String content = "";

    public EpubEntry(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getContent() {
        return content;
    }

}
