/*
 * A node of the table-of-contents tree, holding an id, a label, a source path and links to its
 * parent and children. setParent only records the parent, so a caller building the tree must also
 * add the node to that parent's children list.
 */
package fr.cynenex.codex.epub;

import java.util.ArrayList;

public class NavPoint {
    /**
     * Package-private and returned live by getChildren, which is how children are added.
     */
    ArrayList<NavPoint> children;
    private NavPoint parent = null;
    private String id = null;
    private String src = null;
    private String label;

    public NavPoint() {
        children = new ArrayList<>();
    }

    public NavPoint getParent() {
        return parent;
    }

    public String getLabel() {
        return label;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<NavPoint> getChildren() {
        return children;
    }

    public String getSrc() {
        return src;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public void setParent(NavPoint parent) {
        this.parent = parent;
    }
}
