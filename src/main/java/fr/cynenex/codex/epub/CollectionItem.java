/*
 * Pairs a role with an href inside a Collection; only the href can be read back, and Collections2
 * compares it with paths.
 */
package fr.cynenex.codex.epub;

public class CollectionItem {
    private String href;
    private String role;

    public CollectionItem(String role, String href) {
        this.role = role;
        this.href = href;
    }

    public String getHref() {
        return href;
    }
}
