/*
 * The reading order: SpineItem references kept in the order they are added, plus the id of the
 * table of contents.
 */
package fr.cynenex.codex.epub;

import java.util.ArrayList;

public class Spine {
    private ArrayList<SpineItem> itemrefs;
    private String tocId;

    public Spine() {
        itemrefs = new ArrayList<>();
    }

    public void addItemRef(SpineItem itemRef) {
        itemrefs.add(itemRef);
    }

    public ArrayList<SpineItem> getItemRefs() {
        return itemrefs;
    }
    public void setTocId(String tocId) {
        this.tocId = tocId;
    }
}
