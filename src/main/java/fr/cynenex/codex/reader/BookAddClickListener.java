/*
 * On click, marks the held publication as out of the library, failed to download and not
 * deletable, saves it through the publication DAO, then refreshes the library navigation and
 * resets the library popup.
 */
package fr.cynenex.codex.reader;

import android.content.DialogInterface;

import fr.cynenex.codex.catalog.KioskScreen;
import fr.cynenex.codex.catalog.LibraryScreen;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;

final class BookAddClickListener implements DialogInterface.OnClickListener {
	final ReaderController	owner;
	final Publication	item;

	BookAddClickListener(ReaderController readerController,
			Publication item) {
		owner = readerController;
		this.item = item;
	}

	public void onClick(DialogInterface dialog, int which) {
		item.setInLibrary(false);
		item.setDownloadError(true);
		item.setDeletable(false);
		DaoManager.getInstance().getPublicationDao().update(item);
        owner.owner.getBibliothequeGadget().refreshNavigation();	
        LibraryScreen.getInstance().getPanel().getPopupPresenter().reset();
        // The kiosk's view of the publication is only updated while that screen is displayed.
        if(KioskScreen.getInstance().isShown())
        	KioskScreen.getInstance().getPanel().getGadgetPresenter().updatePublicationView(item);
	}
}
