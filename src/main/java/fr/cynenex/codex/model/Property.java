package fr.cynenex.codex.model;

@com.a.a.a.a_2(b = "property")
public class Property {

    @com.a.a.b.a_2(a = "publicationId")
    private String publicationId;
    @com.a.a.b.a_2(a = "key")
    private String key;
    @com.a.a.b.a_2(a = "value")
    private String value;

    /**
     * This constructor leaves all three fields null. The other constructor sets every field from
     * its arguments.
     */
    public Property () {
    }

    public Property (String publicationId, String key, String value) {
        this.publicationId = publicationId;
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
