/*
 * Lists the book's manifest items in insertion order, with lookups by id, by properties and by
 * path. Several lookups rebuild a full path by joining prefix strings to each item's relative href
 * and then test it for exact, case-sensitive equality. markItemLinear writes the linear flag that
 * the isLinear lookups later read.
 */
package fr.cynenex.codex.epub;

import java.util.ArrayList;

public class Manifest {
    private ArrayList<ManifestItem> items;

    public Manifest() {
        items = new ArrayList<>();
    }

    /**
     * The joined path must match exactly: with opfFolder "OEBPS/" and href "text/ch1.xhtml", the
     * item matches only "OEBPS/text/ch1.xhtml". When no item matches, the result defaults to
     * "text/html".
     */
    public String findMediaType(String opfFolder, String absPathWithoutAnchor) {
        for (int i = 0; i < items.size(); i++) {
            ManifestItem item = items.get(i);
            if ((opfFolder + item.getHref()).compareTo(absPathWithoutAnchor) == 0)
                return item.getMediaType();
        }
        return "text/html";
    }

    /**
     * Returns the href of the first selected item, or null when none is selected.
     */
    public String findSelectedHref() {
        for (int i = 0; i < items.size(); i++) {
            ManifestItem item = items.get(i);
            if (item.isSelected()) return item.getHref();
        }
        return null;
    }

    /**
     * Compares the raw href, with no folder prefix; returns false both for a non-linear item and
     * for an unknown href.
     */
    public boolean isLinearItemByHref(String href) {
        for (int i = 0; i < items.size(); i++) {
            ManifestItem item = items.get(i);
            if (item.getHref().compareTo(href) == 0)
                return item.isLinear();
        }
        return false;
    }

    /**
     * The properties string must be exactly "nav"; a value that also holds other tokens, such as
     * "nav scripted", does not match.
     */
    public ManifestItem findNavigationItem() {
        for (int i = 0; i < items.size(); i++) {
            ManifestItem item = items.get(i);
            if (item.getProperties() != null)
                if (item.getProperties().compareTo("nav") == 0)
                    return item;
        }
        return null;
    }

    /**
     * The candidate path is prefix, then href, then the item's href, so prefix "OEBPS/", href
     * "text/" and item href "ch1.xhtml" match "OEBPS/text/ch1.xhtml". Returns false when nothing
     * matches.
     */
    public boolean isLinearItemWithPrefix(String path, String prefix, String href) {
        for (int i = 0; i < items.size(); i++) {
            ManifestItem item = items.get(i);
            if ((prefix + href + item.getHref()).compareTo(path) == 0)
                return item.isLinear();
        }
        return false;
    }

    public void addItem(ManifestItem item) {
        items.add(item);
    }

    public ArrayList<ManifestItem> getItems() {
        return items;
    }

    /**
     * Same exact match as findNavigationItem, but on any properties value given by the caller.
     */
    public ManifestItem findItemByProperty(String coverimage) {
        for (int i = 0; i < items.size(); i++) {
            ManifestItem item = items.get(i);
            if (item.getProperties() != null)
                if (item.getProperties().compareTo(coverimage) == 0)
                    return item;
        }
        return null;
    }
    /**
     * Items whose id is null throw during the comparison.
     */
    public ManifestItem findItemById(String id) {
        for (int i = 0; i < items.size(); i++) {
            ManifestItem item = items.get(i);
            if (item.getId().compareTo(id) == 0)
                return item;
        }
        return null;
    }
    /**
     * Joins the parts in the same order as isLinearItemWithPrefix but returns the item itself, or
     * null.
     */
    public ManifestItem findItemWithPrefix(String path, String prefix, String href) {
        for (int i = 0; i < items.size(); i++) {
            ManifestItem item = items.get(i);
            if ((prefix + href + item.getHref()).compareTo(path) == 0)
                return item;
        }
        return null;
    }

    // Marks the first item whose prefixed href equals path as linear and records its fallback
    public void markItemLinear(String path, String prefix, String fallback) {
        for (int i = 0; i < items.size(); i++) {
            ManifestItem item = items.get(i);
            // Unlike the WithPrefix lookups, the path here is prefix plus the item's href only; if
            // nothing matches, no item changes.
            if ((prefix + item.getHref()).compareTo(path) == 0) {
                item.setLinear(true);
                item.setFallback(fallback);
                return;
            }
        }
    }
}
