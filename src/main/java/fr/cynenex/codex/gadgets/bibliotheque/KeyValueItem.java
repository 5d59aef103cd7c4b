/*
 * Pairs a key string with a value string for mail template rows.
 */
package fr.cynenex.codex.gadgets.bibliotheque;

public class KeyValueItem {
    String key;
    String value;

    public KeyValueItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
