/*
 * Lets popup page script refresh the library presenter with the note of the current publication.
 * Call setPublicationId first; until then afficherPopup only refreshes. findNote reads the
 * publication's stored properties and returns the note value.
 */
package fr.cynenex.codex.gadgets.bibliotheque;

import android.util.Log;
import android.webkit.JavascriptInterface;

import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Property;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.codex.catalog.LibraryScreen;

import java.util.ArrayList;

public class PopupJsBridge {
    private String publicationId = null;

    public void setPublicationId(String id) {
        this.publicationId = id;
    }

    @JavascriptInterface
    public void afficherPopup() {
        // With no id set, the note is left unchanged but the presenter is still refreshed.
        if(this.publicationId != null) {
            Publication pub = DaoManager.getInstance().getPublicationDao().getByPublicationId(this.publicationId);
            LibraryScreen.getInstance().getPanel().getLibraryPresenter().changeNote(this.findNote(pub));
        }
        LibraryScreen.getInstance().getPanel().getLibraryPresenter().refresh();
    }

    /**
     * Returns the first property keyed note, so any later duplicate is ignored. A null property
     * list or no match gives the string 0.
     */
    public String findNote(final Publication publication) {
        final ArrayList<Property> proprieties = DaoManager.getInstance().getRecordDao().getByPublication(publication);
        if (proprieties != null) {
            for (Property prop : proprieties) {
                if (prop.getKey().compareTo("note") == 0) {
                    return prop.getValue();
                }
            }
        }
        return "0";
    }

    @JavascriptInterface
    public void log(String msg) {
        Log.d("bibliotheque detail log", msg);
    }
}
