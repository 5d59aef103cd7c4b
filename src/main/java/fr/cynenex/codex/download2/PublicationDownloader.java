/*
 * Runnable that makes sure one purchased publication sits unpacked in its own folder, records it
 * in the database, and then tells the host activity's callbacks about it on the UI thread. run
 * drives the steps: ensureDownloaded calls addToArchive from the per-purchase source folder into
 * the target folder if the target is absent, then registerDownloaded loads the EPUB and
 * createPurchase inserts a Publication when none exists for it. Afterwards run scans all
 * publications for the name purchaseId_publicationId and posts a PublicationUiTask for the first
 * match. Progress display and the ready flag are shared through SessionState.
 */
package fr.cynenex.codex.download2;

import fr.cynenex.codex.ArchiveAdder;
import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.epub.Book;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;

import java.io.File;
import java.util.List;

public class PublicationDownloader implements Runnable {

	private String purchaseId;
	private String publicationId;
	private String collectionId;
	private ArchiveAdder downloader;
	private String presetDir; // source path
	private String targetDir; // target path
    /**
     * Package-private so PublicationUiTask can read title and price when sending metadata.
     */
    String title = "";
	String price = "";


	
	/**
	 * Builds both paths from the data directory and the session label, e.g. purchase P1 and
	 * publication B2 give ".../achats/P1/publications/B2" as source and ".../achats/P1_B2" as
	 * target; collectionId is null when the preference was never stored.
	 */
	public PublicationDownloader(String pPurchaseId,String pPublicationId, String pTitle, String pPrice) {
		purchaseId = pPurchaseId;
		publicationId = pPublicationId;
		SessionState state = SessionState.getInstance();
		collectionId = state.hostActivity.getSharedPreferences(
				"MyPrefsFile", 0).getString("collectionId", null);
		downloader = new ArchiveAdder(state.getHostActivity());
		presetDir = CodexUtils.getDataDirectory() + state.getLabel() + "/achats/"
				+ pPurchaseId + "/publications/"+pPublicationId;
		targetDir = CodexUtils.getDataDirectory() + state.getLabel() + "/achats/"
				+ pPurchaseId + "_"+pPublicationId;
        title = pTitle;
		price = pPrice;
	}

	private void registerDownloaded() {

		// Registration happens only when load() returns true; the name passed on,
		// purchaseId_publicationId, is the one run later searches for.
		EpubBook book = new EpubBook(targetDir + "/");
		if (book.load() == true) {
			// AJOUT EN BASE
			createPurchase(purchaseId+"_"+publicationId, book.getBookData(),
					book.getContent(), false);

		}

	}

	private void createPurchase(String bookName, Book book, String epubVersion,
			boolean alreadyExist) {
		SessionState state=SessionState.getInstance();
		// The book's publisher value is used as the lookup key; an existing row is left untouched
		// and does not become the current source.
		Publication pub = DaoManager.getInstance().getPublicationDao().getByPublicationId(book.getPublisher());
		if (pub == null) {
			pub = new Publication(
					book.getDescription(),
					book.getSubject(),
					0,
					book.getGenerator(),
					book.getRelation(),
					book.getSource(),
					book.getVersion(),
					parseEpubVersion(book.getAuthor()),
					book.getPublisher(),
					bookName,
					book.getCopyright(),
					"" + (float) (Math.random() % 20),
					(int) (Math.random() % 5),
					alreadyExist, epubVersion, "false", "epub", "", null, null, null, null, null, null, null, null, null, collectionId);

            DaoManager.getInstance().getPublicationDao().insert(pub);
			state.setCurrentSource(pub);
		}
	}

	/**
	 * Truncates the parsed float, so "3.0" gives 3 and "2.9" gives 2; non-numeric text gives 0.
	 */
	private static int parseEpubVersion(String value) {
		try {
			return (int) Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void ensureDownloaded() {
		// An existing target folder is taken as already unpacked, but registration still runs
		// every time.
		if (!(new File(targetDir)).exists()) {
			(downloader).addToArchive(presetDir,
					targetDir);
		}
		registerDownloaded();
	}

	@Override
	public void run() {
		// The ready flag stays true for the whole download and lookup, and is reset at the end.
		SessionState state = SessionState.getInstance();
		state.setReady(true);
		state.showProgressOnUi();
		ensureDownloaded();
		state.popProgress("");
		state.hideProgressOnUi();
		List<Publication> list = DaoManager.getInstance().getPublicationDao().getAll();
		for (int i = 0; i < list.size(); i++) {
			Publication pa = list.get(i);
			if (pa.getPublicationName().compareTo(
					purchaseId + "_"+publicationId) == 0) {
				state.setLastMessage(purchaseId + "_"+publicationId);
				// The metadata send runs later on the UI thread; only the first matching
				// publication is reported.
				state.getHostActivity().runOnUiThread(new PublicationUiTask(this, pa));

				break;
			}
		}
		state.setReady(false);
	}
}
