/*
 * Downloads a publication through the coupon endpoint, which also receives a cookie, and installs
 * it for reading. On the caller's thread, the constructor marks the row downloading and in the
 * library, clears an earlier error flag, saves the row and refreshes the screens that are shown.
 * load, which run calls, checks memory, downloads, fetches and decrypts the key, and extracts
 * unless already extracted. It then deletes the archive, writes the key and clears the evaluation
 * flag, calls saveFile and refreshes the screens. Every failure rolls back, returns false and,
 * when notify is set, posts BookRefresherRefreshTask.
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

public class BookRefresher implements Runnable {

    private String account = null;
    private String session = null;
    private String host;
    private String cacheDir;
    private String bookId;
    /**
     * Passed only to downloadWithCoupon; fetchKey gets the account and session strings without it.
     */
    private String cookie;
    private ArchiveAdder fileExtractor;
    private boolean notify = true;
    private boolean keepInLibrary = true;
    private Publication book;

    public BookRefresher(String host_, String cookie_, String account_, String session_,
                         String cacheDir_, String bookId_,
                         boolean notify_, boolean keepInLibrary_) {
        SessionState session = SessionState.getInstance();
        account = account_;
        this.session = session_;
        host = host_;
        cacheDir = cacheDir_;
        bookId = bookId_;
        fileExtractor = new ArchiveAdder(session.hostActivity);
        notify = notify_;
        keepInLibrary = keepInLibrary_;
        cookie = cookie_;

        // With an open database the row must exist, because the result is used without a null
        // check; with a closed database book stays null.
        if (DaoManager.getInstance().getDatabaseHelper().isOpen()) {
            book = DaoManager.getInstance().getPublicationDao().getByPublicationId(bookId);
            book.setDownloading(true);
            book.setInLibrary(true);

            // A clean evaluation row keeps its evaluation flag here and is only updated in the
            // popup; the flag is cleared when load succeeds. A row with an earlier download error
            // has that error flag cleared.
            if (!book.isDownloadError()) {
                if (!book.isEvaluation()) {
                    if (LibraryScreen.getInstance().isShown())
                        LibraryScreen.getInstance().getPanel().getPopupPresenter().addPublication(book);
                } else {
                    if (LibraryScreen.getInstance().isShown())
                        LibraryScreen.getInstance().getPanel().getPopupPresenter().updatePublication(book);
                }
            } else {
                book.setDownloadError(false);
                if (LibraryScreen.getInstance().isShown())
                    LibraryScreen.getInstance().getPanel().getPopupPresenter().updatePublication(book);
            }

            if (KioskScreen.getInstance().isShown())
                KioskScreen.getInstance().getPanel().getGadgetPresenter().updatePublication(book);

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

    private void rollback() {
        SessionState session = SessionState.getInstance();
        DatabaseHelper helper = DaoManager.getInstance().getDatabaseHelper();
        if (helper == null)
            return;

        if (helper.isOpen()) {
            // A null book means the constructor found the database closed, so nothing is written
            // and no refresh task is posted.
            if (book == null)
                return;

            // Re-read so the error is recorded on the current row; a row deleted meanwhile ends
            // rollback before the refresh task.
            book = DaoManager.getInstance().getPublicationDao().getByPublicationId(bookId);
            if (book == null)
                return;

            book.setDownloading(false);
            book.setDownloadError(true);
            DaoManager.getInstance().getPublicationDao().update(book);

            // With keepInLibrary false the library popup is reset; with true the publication is
            // updated on both screens that are shown.
            if (!keepInLibrary) {
                if (LibraryScreen.getInstance().isShown())
                    LibraryScreen.getInstance().getPanel().getPopupPresenter().reset();
            } else {
                if (KioskScreen.getInstance().isShown())
                    KioskScreen.getInstance().getPanel().getGadgetPresenter().updatePublication(book);
                if (LibraryScreen.getInstance().isShown())
                    LibraryScreen.getInstance().getPanel().getPopupPresenter().updatePublication(book);
            }
        }

        // notify also goes to downloadWithCoupon and fetchKey; when false, a failure posts no
        // refresh task.
        if (notify)
            session.hostActivity.runOnUiThread(new BookRefresherRefreshTask(this));
    }

    /**
     * Each failure returns at once after rollback; only the final path returns true.
     */
    public boolean load() {
        SessionState session = SessionState.getInstance();

        if (!MemoryAlertHelper.checkMinMemory(session.hostActivity)) {
            MemoryAlertHelper.showMemoryAlertDialog(session.hostActivity);
            rollback();
            return false;
        }

        String epubUrl = CodexApi.downloadWithCoupon(bookId, account, this.session, host,
                cookie, cacheDir, session.hostActivity, notify);
        // A null result means the download failed; nothing has been written to disk by this method
        // yet.
        if (epubUrl == null) {
            rollback();
            return false;
        }

        byte[] bookKey = CodexApi.fetchKey(bookId, account, this.session, host,
                session.hostActivity, notify);

        if (bookKey == null) {
            rollback();
            return false;
        }

        // Decrypted once. The same bytes go to the row and to saveFile.
        byte[] decryptedKey = KeyCipher.decrypt(bookKey);
        String filePath = cacheDir + epubUrl;
        // This is the archive path plus "-epubDecompress"; an existing directory skips both the
        // space check and the extraction.
        String outputDir = cacheDir + epubUrl + "-epubDecompress";

        if (!(new File(outputDir)).isDirectory()) {
            if (!MemoryAlertHelper.checkMinMemoryForUrl(session.hostActivity, filePath)) {
                MemoryAlertHelper.showMemoryAlertDialog(session.hostActivity);
                rollback();
                return false;
            }

            if (!fileExtractor.addToArchive(filePath, outputDir)) {
                rollback();
                return false;
            }
        }

        // The archive is deleted whether it was just extracted or extraction was skipped.
        CodexUtils.deleteFile(new File(filePath));
        book.setKeyBytes(decryptedKey);
        book.setEvaluation(false);
        book.setDeletable(true);
        book.setDownloading(false);
        // The row is written first, then saveFile receives the key, and only then are the screens
        // refreshed.
        DaoManager.getInstance().getPublicationDao().update(book);
        session.hostActivity.callbacks.saveFile(bookId, decryptedKey, true);

        if (KioskScreen.getInstance().isShown()) {
            KioskScreen.getInstance().getPanel().getKioskObserver().showPublicationDetail(book.getPublicationId(), "", "false");
            KioskScreen.getInstance().getPanel().getGadgetPresenter().refreshPublication(book);
        }
        if (LibraryScreen.getInstance().isShown()) {
            LibraryScreen.getInstance().getPanel().getLibraryPresenter().showDetail(book.getPublicationId(), "", "false");
            LibraryScreen.getInstance().getPanel().getPopupPresenter().updatePublication(book);
        }
        // run ignores this result; callers that need it call load directly.
        return true;
    }

    @Override
    public void run() {
        load();
    }
}
