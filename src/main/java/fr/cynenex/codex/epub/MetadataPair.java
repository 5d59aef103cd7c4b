/*
 * A name/value pair of metadata; either part may be null.
 */
package fr.cynenex.codex.epub;

public class MetadataPair {
    public String name = null;
    public String value = null;

    public MetadataPair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
