/*
 * A named group of content items: each CollectionItem points at an href, and value is the label
 * that Collections2 returns when one of those hrefs matches.
 */
package fr.cynenex.codex.epub;

import java.util.ArrayList;

public class Collection {
    private String value;
    private String id = null;
    private String name;
    private ArrayList<CollectionItem> items;

    public Collection() {
        items = new ArrayList<>();
    }

    /**
     * Returns the live list, so items are added through this getter.
     */
    public ArrayList<CollectionItem> getItems() {
        return items;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    @Override
    public String toString() {
        return "id: " + id + "  nom: " + name + "  valeur: " + value;
    }
}
