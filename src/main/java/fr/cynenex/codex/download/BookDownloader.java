/*
 * Fetches an evaluation copy of a publication and prepares it for reading. The constructor runs on
 * the caller's thread and immediately marks the database row as downloading, evaluation and in the
 * library, then refreshes whichever of the kiosk and library screens is shown. run downloads the
 * file, fetches and decrypts its key, and extracts the archive unless an extraction already
 * exists. It then deletes the downloaded file and stores the key and final flags on the row. Each
 * failure goes through rollback, which re-reads the row, flags a download error and posts
 * BookDownloaderRefreshTask to the UI thread.
 */
package fr.cynenex.codex.download;

import fr.cynenex.codex.ArchiveAdder;
import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.MemoryAlertHelper;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.api.CodexApi;
import fr.cynenex.codex.catalog.KioskScreen;
import fr.cynenex.codex.catalog.LibraryScreen;
import fr.cynenex.codex.config.KeyCipher;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.DatabaseHelper;
import fr.cynenex.codex.model.Publication;

import java.io.File;

public class BookDownloader implements Runnable {

    private String serverBase;
    private String token;
    private String userId;
    private String cacheDir;
    private String bookId;
    private ArchiveAdder fileExtractor;
    /**
     * The row loaded by the constructor when the database is open. run writes the key and final
     * flags into this same object; rollback replaces it with a fresh read.
     */
    private Publication book;

    public BookDownloader(String serverBase_, String userId_, String token_,
                          String activityName, String cacheDirectory, String bookId_) {
        SessionState session = SessionState.getInstance();
        serverBase = serverBase_;
        userId = userId_;
        token = token_;
        cacheDir = cacheDirectory;
        bookId = bookId_;
        fileExtractor = new ArchiveAdder(session.hostActivity);

        // With a closed database nothing is marked and book stays null.
        if (DaoManager.getInstance().getDatabaseHelper().isOpen()) {
            book = DaoManager.getInstance().getPublicationDao().getByPublicationId(bookId);
            // With an open database, getByPublicationId must return a row for this id; its result
            // is used without a null check.
            book.setDownloading(true);

            // Both branches set evaluation and in-library to true. They differ only in the library
            // popup, which updates the entry for a row already in the library or evaluated, and
            // adds an entry otherwise.
            if (book.isEvaluation() || book.isInLibrary()) {
                book.setEvaluation(true);
                book.setInLibrary(true);
                if (LibraryScreen.getInstance().isShown())
                    LibraryScreen.getInstance().getPanel().getPopupPresenter().updatePublication(book);
            } else {
                book.setEvaluation(true);
                book.setInLibrary(true);
                if (LibraryScreen.getInstance().isShown())
                    LibraryScreen.getInstance().getPanel().getPopupPresenter().addPublication(book);
            }

            if (KioskScreen.getInstance().isShown())
                KioskScreen.getInstance().getPanel().getGadgetPresenter().updatePublication(book);

            // The row is written once, after the downloading mark and both flags are set and the
            // kiosk gadget has been updated, and before the detail views are reopened by id.
            DaoManager.getInstance().getPublicationDao().update(book);

            if (KioskScreen.getInstance().isShown()) {
                KioskScreen.getInstance().getPanel().getKioskObserver().showPublicationDetail(book.getPublicationId(), "", "false");
                KioskScreen.getInstance().getPanel().getGadgetPresenter().refreshPublication(book);
            }
            if (LibraryScreen.getInstance().isShown()) {
                LibraryScreen.getInstance().getPanel().getLibraryPresenter().showDetail(book.getPublicationId(), "", "false");
                LibraryScreen.getInstance().getPanel().getPopupPresenter().updatePublication(book);
            }
        }
    }

    /**
     * Expects the row to still exist when the database is open. The failure dialog is posted
     * whenever a helper exists, even if the database is closed.
     */
    private void rollback() {
        SessionState session = SessionState.getInstance();
        DatabaseHelper helper = DaoManager.getInstance().getDatabaseHelper();
        if (helper == null)
            return;

        if (helper.isOpen()) {
            // Re-reads the row instead of using book, so the error flags are written onto its
            // current state; book now refers to the new object.
            book = DaoManager.getInstance().getPublicationDao().getByPublicationId(bookId);
            book.setDownloading(false);
            book.setDownloadError(true);
            DaoManager.getInstance().getPublicationDao().update(book);

            if (KioskScreen.getInstance().isShown())
                KioskScreen.getInstance().getPanel().getGadgetPresenter().updatePublication(book);
            if (LibraryScreen.getInstance().isShown())
                LibraryScreen.getInstance().getPanel().getPopupPresenter().updatePublication(book);
        }
        session.hostActivity.runOnUiThread(new BookDownloaderRefreshTask(this));
    }

    @Override
    public void run() {
        SessionState session = SessionState.getInstance();

        // Checked before any network call. Low memory shows the alert and also rolls back, so the
        // row loses its downloading mark.
        if (!MemoryAlertHelper.checkMinMemory(session.hostActivity)) {
            MemoryAlertHelper.showMemoryAlertDialog(session.hostActivity);
            rollback();
            return;
        }

        // A null result rolls back, and run then ends through the else without a return; otherwise
        // the value is appended to cacheDir to form the file path.
        String epubUrl = CodexApi.downloadEvaluation(bookId, userId, token, serverBase,
                cacheDir, session.hostActivity, true);

        if (epubUrl == null) {
            rollback();
        } else {
            byte[] bookKey = CodexApi.fetchKey(bookId, userId, token, serverBase,
                    session.hostActivity, true);
            if (bookKey == null) {
                rollback();
                return;
            }

            // The key is decrypted before extraction; if a later step fails, the decrypted bytes
            // are discarded with the rollback.
            byte[] decryptedKey = KeyCipher.decrypt(bookKey);
            String filePath = cacheDir + epubUrl;
            // With cacheDir "/data/c/" and epubUrl "b1.epub", the file is /data/c/b1.epub and
            // extraction goes to /data/c/b1.epub-epubDecompress.
            String outputDir = cacheDir + epubUrl + "-epubDecompress";

            // If the output directory already exists, both the size check and the extraction are
            // skipped and the earlier extraction is reused.
            if (!(new File(outputDir)).isDirectory()) {
                if (!MemoryAlertHelper.checkMinMemoryForUrl(session.hostActivity, filePath)) {
                    MemoryAlertHelper.showMemoryAlertDialog(session.hostActivity);
                    rollback();
                    return;
                }

                if (!fileExtractor.addToArchive(filePath, outputDir)) {
                    rollback();
                    return;
                }
            }

            // The downloaded archive is deleted whether it was just extracted or extraction was
            // skipped.
            CodexUtils.deleteFile(new File(filePath));
            // Success clears the downloading and error flags and marks the copy deletable; the row
            // is written once before the screens are refreshed.
            book.setKeyBytes(decryptedKey);
            book.setEvaluation(true);
            book.setInLibrary(true);
            book.setDeletable(true);
            book.setDownloading(false);
            book.setDownloadError(false);
            DaoManager.getInstance().getPublicationDao().update(book);

            if (KioskScreen.getInstance().isShown())
                KioskScreen.getInstance().getPanel().getGadgetPresenter().updatePublication(book);
            if (LibraryScreen.getInstance().isShown())
                LibraryScreen.getInstance().getPanel().getPopupPresenter().updatePublication(book);
            if (KioskScreen.getInstance().isShown()) {
                KioskScreen.getInstance().getPanel().getKioskObserver().showPublicationDetail(book.getPublicationId(), "", "false");
                KioskScreen.getInstance().getPanel().getGadgetPresenter().refreshPublication(book);
            }
            if (LibraryScreen.getInstance().isShown()) {
                LibraryScreen.getInstance().getPanel().getLibraryPresenter().showDetail(book.getPublicationId(), "", "false");
                LibraryScreen.getInstance().getPanel().getPopupPresenter().updatePublication(book);
            }
        }
    }
}
