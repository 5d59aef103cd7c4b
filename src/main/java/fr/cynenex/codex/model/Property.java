/*
 * Stores one key/value setting for a publication as a row of the ORMLite table "property". Rows
 * are created through the three-argument constructor and read back through the getters.
 */
package fr.cynenex.codex.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "property")
public class Property {

    @DatabaseField(columnName = "publicationId")
    private String publicationId;
    @DatabaseField(columnName = "key")
    private String key;
    @DatabaseField(columnName = "value")
    private String value;

    /**
     * ORMLite uses this no-argument constructor when it builds objects from rows.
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
