/*
 * One spine entry pointing at a manifest item through idref. Unlike ManifestItem, it starts
 * linear, with properties "" and both flags false.
 */
package fr.cynenex.codex.epub;

public class SpineItem {
    private String idref = null;
    private boolean linear = true;
    private String properties = "";
    private boolean selected = false;
    private boolean fixed = false;

    public SpineItem() {
    }

    public void setIdref(String idref) {
        this.idref = idref;
    }

    public boolean isLinear() {
        return linear;
    }

    public String getIdref() {
        return idref;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setLinear(boolean linear) {
        this.linear = linear;
    }
}
