/*
 * Groups a title, a note (NAN by default) and key/value rows for a mail body template.
 */
package fr.cynenex.codex.gadgets.bibliotheque;

import java.util.ArrayList;
import java.util.List;

public class MailTemplateData {
    public MailTemplateData() {
        items = new ArrayList<>();
    }
    String title;
    String note = "NAN";
    List<KeyValueItem> items;
}
