/*
 * Holds the table of contents as a tree of top-level NavPoints and also as a depth-first flat
 * list. The lookups search only the flat list, so flattenAllNavPoints must run after the tree is
 * built and before any find call. The list is never cleared, so a second flatten adds every node
 * again.
 */
package fr.cynenex.codex.epub;

import java.util.ArrayList;
import java.util.HashMap;

public class TableOfContents {
    private ArrayList<NavPoint> navPoints;
    private HashMap<String, String> anchorMap;
    private ArrayList<NavPoint> flatNavPoints;

    public TableOfContents() {
        navPoints = new ArrayList<>();
        anchorMap = new HashMap<>();
        flatNavPoints = new ArrayList<>();
    }

    // Adds the nav point and all its descendants, depth first, to the flat list
    public void flattenNavPoint(NavPoint navPoint) {
        if (navPoint != null) {
            // The parent is added before its children, so the flat list follows document order.
            flatNavPoints.add(navPoint);
            for (int i = 0; i < navPoint.getChildren().size(); i++) {
                flattenNavPoint(navPoint.getChildren().get(i));
            }
        }
    }

    public void addNavPoint(NavPoint navPoint) {
        navPoints.add(navPoint);
    }

    public ArrayList<NavPoint> getFlatNavPoints() {
        return flatNavPoints;
    }

    public ArrayList<NavPoint> getNavPoints() {
        return navPoints;
    }

    // Compares the source path without its anchor
    public NavPoint findNavPointByPath(String absChapterPath) {
        for (int i = 0; i < flatNavPoints.size(); i++) {
            NavPoint navPoint = flatNavPoints.get(i);
            // Only the part before the first "#" is compared: a src "text/ch1.xhtml#sec2" matches
            // "text/ch1.xhtml". A nav point with a null src throws here.
            if (navPoint.getSrc().split("#")[0].compareTo(absChapterPath) == 0) {
                return navPoint;
            }
        }
        return null;
    }

    /**
     * anchorMap is created empty and returned live for callers to fill.
     */
    public HashMap<String, String> getAnchorMap() {
        return anchorMap;
    }

    public void flattenAllNavPoints() {
        for (int i = 0; i < navPoints.size(); i++) {
            flattenNavPoint(navPoints.get(i));
        }
    }

    public NavPoint findNavPointById(String idRef) {
        for (int i = 0; i < flatNavPoints.size(); i++) {
            NavPoint navPoint = flatNavPoints.get(i);
            // A nav point with a null id throws during the comparison.
            if ( navPoint.getId().compareTo(idRef) == 0)
                return navPoint;
        }
        return null;
    }
}
