/*
 * Keeps the book's collections in insertion order and answers which collections list a given path
 * among their items.
 */
package fr.cynenex.codex.epub;

import java.util.ArrayList;

public class Collections2 {
    private ArrayList<Collection> collections;

    public Collections2() {
        collections = new ArrayList<>();
    }

    /**
     * Returns the value of the first collection, in insertion order, with an item whose href
     * exactly equals the path; null when none match. An item with a null href throws during the
     * comparison.
     */
    public String findCollectionByItem(String absPathWithoutAnchor) {
        for (Collection collection : collections) {
            for (CollectionItem item : collection.getItems()) {
                if (item.getHref().compareTo(absPathWithoutAnchor) == 0)
                    return collection.getValue();
            }
        }
        return null;
    }

    public void addCollection(Collection collection) {
        collections.add(collection);
    }

    public ArrayList<Collection> findCollectionsContaining(String absPathWithoutAnchor) {
        ArrayList<Collection> result = new ArrayList<>();
        for (int i = 0; i < collections.size(); i++) {
            Collection collection = collections.get(i);
            ArrayList<CollectionItem> items = collection.getItems();
            for (int j = 0; j < items.size(); j++) {
                // A collection is added once per matching item, so a collection that lists the
                // same href twice appears twice in the result.
                if (items.get(j).getHref().compareTo(absPathWithoutAnchor) == 0) {
                    result.add(collection);
                }
            }
        }
        // Empty, never null, when nothing matches.
        return result;
    }
}
