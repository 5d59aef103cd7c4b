/*
 * Describes one manifest entry: its id, href, media type and properties string, plus flags and a
 * fallback. Every flag starts false and fallback starts as "", and Manifest reads these flags in
 * its lookups.
 */
package fr.cynenex.codex.epub;

public class ManifestItem {
    private String id;
    private String href;
    private String mediaType;
    private String properties;
    /**
     * overlay and reflowable are written by setters but have no getters here.
     */
    private boolean scripted = false;
    private boolean overlay = false;
    private boolean reflowable = false;
    /**
     * fixed and visible have getters but no setter in this class, so isFixed and isVisible return
     * false.
     */
    private boolean fixed = false;
    private boolean visible = false;
    private boolean selected = false;
    private boolean linear = false;
    /**
     * Starts as "" rather than null; Manifest.markItemLinear overwrites it.
     */
    private String fallback = "";

    public ManifestItem() {

    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getHref() {
        return href;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setFallback(String fallback) {
        this.fallback = fallback;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isLinear() {
        return linear;
    }

    public String getId() {
        return id;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    public boolean isScripted() {
        return scripted;
    }

    public String getProperties() {
        return properties;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setReflowable(boolean reflowable) {
        this.reflowable = reflowable;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLinear(boolean linear) {
        this.linear = linear;
    }
}
