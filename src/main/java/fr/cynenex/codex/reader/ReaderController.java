/*
 * Implements PlaybackController callbacks that move the app between the consultation, library and
 * kiosk screens, show alert dialogs and start book downloads on background threads. Screen state
 * lives in four flags on the CodexActivity: ready, fullscreen, initialized and loaded. The
 * transitions flush, sync and upload first cancel any running searches and store the current
 * reading position while ready is still set, then rewrite all four flags and open or refresh the
 * target screen. Most popup requests go to the kiosk panel when loaded is set, to the library
 * panel when initialized is set, and otherwise to the ReaderOverlay.
 */
package fr.cynenex.codex.reader;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fr.cynenex.codex.R;
import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.PlaybackController;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.catalog.KioskScreen;
import fr.cynenex.codex.catalog.LibraryScreen;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.consultation.ConsultationScreen;
import fr.cynenex.codex.download.BookDownloader;
import fr.cynenex.codex.download.BookLoader;
import fr.cynenex.codex.download.BookRefresher;
import fr.cynenex.codex.download.KioskDownloader;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.search.SearchThread;
import fr.cynenex.codex.gadgets.search.SearchWebGadget;
import fr.cynenex.codex.model.Consultation;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Download;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.codex.model.ReadingPosition;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class ReaderController extends PlaybackController {

    /**
     * Host activity; its ready, fullscreen, initialized and loaded flags are read by the routing
     * methods and rewritten by flush, sync, download and upload.
     */
    CodexActivity activity;

    /**
     * Overlay that receives popup requests when neither kiosk nor library state applies, and whose
     * library gadget navigation is refreshed after several actions.
     */
    ReaderOverlay owner;

    public ReaderController(CodexActivity activity, ReaderOverlay owner) {
        this.activity = activity;
        this.owner = owner;
    }

    /**
     * Resets both the consultation search thread and the web search panel, but only while ready is
     * true; outside the consultation screen it does nothing. Each reset is skipped when its search
     * thread is null.
     */
    private void cancelPendingDownloads() {
        if (activity.ready) {
            SearchThread searchThread = SessionState.getInstance().streamTracker.getPanel().getToolsController().getSearchThread();
            if (searchThread != null) {
                // The request flag is lowered while the query is replaced by an empty string, and
                // raised again only once the empty query is in place.
                searchThread.setSearchRequested(false);
                searchThread.setQuery("");
                searchThread.setSearchRequested(true);
                if (searchThread.isDone()) {
                    // notify must be called while holding the thread object's monitor, or
                    // IllegalMonitorStateException is thrown; it wakes one thread waiting on that
                    // object, and is only attempted when isDone reports true.
                    synchronized (searchThread) {
                        searchThread.notify();
                    }
                }
                // Three events go out through the shared EventHub in this order: one on the text
                // channel, then two on the command channel, the last carrying the text "0".
                EventHub eventHub = EventHub.getInstance();
                Event<String> textEvent1 = new Event<String>("", EventCodes.EVENT_CODE_61);
                eventHub.textChannel.publish(textEvent1);
                textEvent1 = new Event<String>("", EventCodes.EVENT_CODE_56);
                eventHub.commandChannel.publish(textEvent1);
                textEvent1 = new Event<String>("0", EventCodes.EVENT_CODE_57);
                eventHub.commandChannel.publish(textEvent1);
            }

            // The web search panel gets the same flag-and-query reset, but its thread is woken
            // when isIdle is true, and the results are cleared through the gadget itself.
            SearchWebGadget searchWebGadget = SessionState.getInstance().streamTracker.getPanel().getSearchPanel();
            fr.cynenex.codex.gadgets.search2.SearchThread searchThread2 = searchWebGadget.getSearchThread();
            if (searchThread2 != null) {
                searchThread2.setSearchRequested(false);
                searchThread2.setQuery("");
                searchThread2.setSearchRequested(true);
                if (searchThread2.isIdle()) {
                    synchronized(searchThread2) {
                        searchThread2.notify();
                    }
                }
                // Occurrences are cleared, selection is scheduled at index 0 and onSearchFinished
                // is called, in that order, after the thread has been reset.
                searchWebGadget.clearArticleOccurrences();
                searchWebGadget.scheduleSelect(0);
                searchWebGadget.onSearchFinished();
            }
        }
    }

    /**
     * Deletes the files of every stored publication that is in the library, deletable and of
     * download type 1, or whose couponUsed flag is set. For example, an item with couponUsed true
     * is purged even when not in the library, while a deletable library item of download type 2 is
     * kept. Afterwards only the screens currently shown are refreshed, the overlay's navigation is
     * refreshed, and progress is hidden last.
     */
    final void purgeStaleItems() {
        Iterable publications = DaoManager.getInstance().getPublicationDao().getAll();
        if (publications != null) {
            // getAll returns a raw Iterable; the unchecked cast means any element that is not a
            // Publication fails with ClassCastException inside the loop.
            for (Publication item : (Iterable<Publication>) publications) {
                if ((item.isInLibrary() && item.isDeletable() && item.getDownloadType() == 1)
                        || (item.isCouponUsed())) {
                    // couponUsed is cleared and persisted before the files are touched, so the
                    // stored flag is already false even if deleteItemFiles throws.
                    item.setCouponUsed(false);
                    DaoManager.getInstance().getPublicationDao().update(item);
                    deleteItemFiles(item);
                    DaoManager.getInstance().getPublicationDao().update(item);
                }
            }
        }

        if (LibraryScreen.getInstance().isShown()) {
            LibraryScreen.getInstance().reloadItems();
        }

        if (KioskScreen.getInstance().isShown()) {
            KioskScreen.getInstance().getPanel().getGadgetPresenter().refreshAllPublications();
        }

        owner.getBibliothequeGadget().refreshNavigation();

        SessionState.getInstance().hideProgressOnUi();
    }

    /**
     * Chooses the achats folder for normal items and evaluation for evaluation items, passing a
     * decoded key to EpubBook only when key bytes exist. For example, a non-evaluation item named
     * X with key bytes opens /data/data/<package>/achats/X/ with Cipher.decodeKey of those bytes.
     */
    private void deleteItemFiles(Publication item) {
        SessionState state = SessionState.getInstance();
        EpubBook ePub = !item.isEvaluation() ?
                ((item.getKeyBytes() == null) ?
                        new EpubBook("/data/data/" + state.hostActivity.getPackageName() + "/" + "achats/" + item.getPublicationName() + "/") :
                        new EpubBook("/data/data/" + state.hostActivity.getPackageName() + "/" + "achats/" + item.getPublicationName() + "/", Cipher.decodeKey(item.getKeyBytes())))
                : ((item.getKeyBytes() == null) ?
                new EpubBook("/data/data/" + state.hostActivity.getPackageName() + "/" + "evaluation/" + item.getPublicationName() + "/") :
                new EpubBook("/data/data/" + state.hostActivity.getPackageName() + "/" + "evaluation/" + item.getPublicationName() + "/", Cipher.decodeKey(item.getKeyBytes())));

        // Nothing is deleted unless openContainer returns true. Then the item's folder is removed
        // from the package root and from the achats, kiosque and evaluation folders; a folder that
        // does not exist is not a directory, and its delete call simply returns false.
        if (ePub.openContainer()) {
            deleteRecursively(new File("/data/data/" + activity.getPackageName() + "/" + item.getPublicationName()));
            deleteRecursively(new File("/data/data/" + activity.getPackageName() + "/" + "achats/" + item.getPublicationName()));
            deleteRecursively(new File("/data/data/" + activity.getPackageName() + "/" + "kiosque/" + item.getPublicationName()));
            deleteRecursively(new File("/data/data/" + activity.getPackageName() + "/" + "evaluation/" + item.getPublicationName()));
        }
    }

    /**
     * Depth-first delete: children go before their directory, because File.delete fails on a
     * non-empty directory. Failed deletes are not reported, since every boolean result is ignored.
     */
    private void deleteRecursively(File fileOrDir) {
        if (fileOrDir.isDirectory()) {
            File[] files = fileOrDir.listFiles();
            for (File child : files) {
                deleteRecursively(child);
            }
        }

        fileOrDir.delete();
    }

    /**
     * Builds the authentication prompt with an identification button and a cancel button, and
     * shows it through the host activity's runOnUiThread, so it may be called from a background
     * thread.
     */
    @Override
    public void play() {
        SessionState state = SessionState.getInstance();
        LayoutInflater factory = LayoutInflater.from(activity);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_authentification_utilisateur, null);
        TextView textView = (TextView) textEntryView.findViewById(R.id.TextAlertDialogueAuUtilisateur);
        textView.setText(activity.getString(R.string.text_authentification_utilisateur));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(textEntryView);
        builder.setTitle(activity.getString(R.string.titre_popup));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        final String okLabel = activity.getString(R.string.identification);
        final String cancelLabel =  activity.getString(R.string.cancel);
        builder.setPositiveButton(okLabel, new ReloadClickListener(this));
        builder.setNegativeButton(cancelLabel, new AbortClickListener(this));
        state.hostActivity.runOnUiThread(new ShowErrorRunnable(this, builder));
    }

    /**
     * All six arguments are ignored.
     */
    @Override
    public void saveSession(String headerHash, String colorScheme, String templateScript, String template, String font, String scaleFactor) {
    }

    /**
     * Unknown publication ids do nothing. Otherwise a Download row is inserted for the id and a
     * BookLoader is started on a new thread with the stored login and password, writing under the
     * achats folder.
     */
    @Override
    public void selectFile(String msg) {
        Publication item = DaoManager.getInstance().getPublicationDao().getByPublicationId(msg);
        if (item == null) {
            return;
        }

        Download download = new Download(item.getPublicationId());
        DaoManager.getInstance().getDownloadDao().insert(download);
        // Mode 0 is Context.MODE_PRIVATE; login or password keys that were never stored come back
        // as null and are passed on as such.
        SharedPreferences settings = SessionState.getInstance().hostActivity.getSharedPreferences("MyPrefsFile", 0);
        String login = settings.getString("login", null);
        String password = settings.getString("password", null);
        settings.getString("uuid", null);
        BookLoader downloader = new BookLoader(item.getGooglePlayId(), login, password, "/data/data/" + SessionState.getInstance().hostActivity.getPackageName() + "/" + "achats/", item.getPublicationId(), true, true);
        (new Thread(downloader)).start();
    }

    @Override
    public void loadUrl(String url) {
    }

    /**
     * Replaces the whole MyPrefsFile contents rather than merging: clear() is applied before the
     * puts on commit, so any key missing from updatedOptions, login and password included, is
     * removed. A null map empties the file. A null value is stored as the text "null", because
     * null + "" yields that string.
     */
    @Override
    public void updateSettings(HashMap<String, String> updatedOptions) {
        SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", 0);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.clear();
        if (updatedOptions != null) {
            for (String header : updatedOptions.keySet()) {
                updatedOptions.get(header);
                settingsEditor.putString(header, updatedOptions.get(header) + "");
            }
        }

        // commit writes synchronously; its boolean result is ignored.
        settingsEditor.commit();
    }

    /**
     * Always delegates to the overlay, whatever the screen flags say.
     */
    @Override
    public void pause() {
        owner.showAbout();
    }

    /**
     * Precedence is loaded, then initialized, then the overlay. For example, loaded false and
     * initialized true shows the library panel's authentication popup.
     */
    @Override
    public void resume() {
        if (activity.loaded) {
            KioskScreen.getInstance().getPanel().showAuthenticationPopup();
        } else if (activity.initialized) {
            LibraryScreen.getInstance().getPanel().showAuthPopup();
        } else {
            owner.showAuthentificationPopup();
        }
    }

    /**
     * Only two targets here: library state (initialized without loaded) falls through to the
     * overlay's popup, not the library panel.
     */
    @Override
    public void stop() {
        if (activity.loaded) {
            KioskScreen.getInstance().getPanel().hideInformationPopup();
        } else {
            owner.hideInformationPopup();
        }
    }

    @Override
    public void skip() {
        // Same precedence as resume; with neither flag set, the home forget-password popup is
        // shown.
        if (activity.loaded) {
            KioskScreen.getInstance().getPanel().showForgetPasswordPopup();
        } else if (activity.initialized) {
            LibraryScreen.getInstance().getPanel().showForgetPopup();
        } else {
            owner.showForgetPasswordPopup();
        }
    }

    /**
     * Same loaded, initialized, overlay precedence as resume, for the register popup.
     */
    @Override
    public void rewind() {
        if (activity.loaded) {
            KioskScreen.getInstance().getPanel().showRegisterPopup();
        } else if (activity.initialized) {
            LibraryScreen.getInstance().getPanel().showRegisterPopup();
        } else {
            owner.showRegisterPopup();
        }
    }

    /**
     * Same precedence again, for the information popup; stop hides it with only two-way routing.
     */
    @Override
    public void mute() {
        if (activity.loaded) {
            KioskScreen.getInstance().getPanel().showInformationPopup();
        } else if (activity.initialized) {
            LibraryScreen.getInstance().getPanel().showInformationPopup();
        } else {
            owner.showInformationPopup();
        }
    }

    @Override
    public void unmute() {
        owner.getBibliothequeGadget().refreshNavigation();
    }

    /**
     * One-button alert from the alert_dialog_authentification_utilisateur_echoue layout, posted to
     * the UI thread.
     */
    @Override
    public void close() {
        SessionState state = SessionState.getInstance();
        LayoutInflater factory = LayoutInflater.from(activity);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_authentification_utilisateur_echoue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(textEntryView);
        builder.setTitle(activity.getString(R.string.titre_popup));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(activity.getString(R.string.ok), new NeutralClickListener(this));
        state.hostActivity.runOnUiThread(new ShowInfoRunnable(this, builder));
    }

    /**
     * Same one-button pattern with the alert_dialog_erreur_telechargement layout and a
     * DismissClickListener.
     */
    @Override
    public void open() {
        LayoutInflater factory = LayoutInflater.from(activity);
        View textEntryView = factory.inflate(R.layout.alert_dialog_erreur_telechargement, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(textEntryView);
        builder.setTitle(activity.getString(R.string.titre_popup));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(activity.getString(R.string.ok), new DismissClickListener(this));
        SessionState.getInstance().hostActivity.runOnUiThread(new ShowDialogRunnable2(this, builder));
    }

    /**
     * Looks up the publication by id and returns silently when none exists. The kiosk layout's
     * text serves as a format string whose single argument is the title; OK gets a
     * PurchaseDialogListener with the item and id, cancel a CancelClickListener.
     */
    @Override
    public void displayMessage(String msg) {
        SessionState state = SessionState.getInstance();
        final Publication item = DaoManager.getInstance().getPublicationDao().getByPublicationId(msg);
        if (item == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View textEntryView = inflater.inflate(R.layout.alert_dialog_kiosque, null);
        TextView text = (TextView) textEntryView.findViewById(R.id.TextAlertDialogueKiosque);
        // The layout text must hold conversions that accept a String, otherwise String.format
        // throws; text without any conversion is shown unchanged and the title is dropped.
        text.setText(String.format(text.getText().toString(), item.getTitle()));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(textEntryView);
        builder.setTitle(activity.getString(R.string.titre_popup));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        final String okLabel = activity.getString(R.string.ok);
        final String cancelLabel = activity.getString(R.string.cancel);
        builder.setPositiveButton(okLabel, new PurchaseDialogListener(this, item, msg));
        builder.setNegativeButton(cancelLabel, new CancelClickListener(this));
        state.hostActivity.runOnUiThread(new ShowAlertRunnable(this, builder));
    }

    /**
     * Same dialog as displayMessage, but the parameter is used as a publication id and is handed
     * to an OpenUrlClickListener on OK.
     */
    @Override
    public void showError(String url) {
        SessionState state = SessionState.getInstance();
        final Publication item = DaoManager.getInstance().getPublicationDao().getByPublicationId(url);
        if (item == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View textEntryView = inflater.inflate(R.layout.alert_dialog_kiosque, null);
        TextView text = (TextView) textEntryView.findViewById(R.id.TextAlertDialogueKiosque);
        text.setText(String.format(text.getText().toString(), item.getTitle()));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(textEntryView);
        builder.setTitle(activity.getString(R.string.titre_popup));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        final String okLabel = activity.getString(R.string.ok);
        final String cancelLabel = activity.getString(R.string.cancel);
        builder.setPositiveButton(okLabel, new OpenUrlClickListener(this, url));
        builder.setNegativeButton(cancelLabel, new IgnoreClickListener(this));
        state.hostActivity.runOnUiThread(new ShowPromptRunnable(this, builder));
    }


    /**
     * Stores the key bytes and marks the download finished. Its consultation row is then
     * created or reset to "dernierAchat", not consulted, dated now.
     */
    @Override
    public void saveFile(String title, byte[] data, boolean disableAccount) {
        SessionState.getInstance();

        final Publication item = DaoManager.getInstance().getPublicationDao().getByPublicationId(title);
        if (item == null) {
            return;
        }

        // The publication row, with its new key bytes, is saved before the consultation row is
        // touched.
        item.setDownloading(false);
        item.setKeyBytes(data);
        DaoManager.getInstance().getPublicationDao().update(item);

        Consultation consultation = DaoManager.getInstance().getConsultationDao().getByPublicationId(title);
        if (consultation == null) {
            consultation = new Consultation();
            consultation.setPublicationId(title);
            consultation.setLibraryType("dernierAchat");
            consultation.setConsulted(false);
            consultation.setDate(new Date());
            DaoManager.getInstance().getConsultationDao().insert(consultation);
        } else {
            consultation.setLibraryType("dernierAchat");
            consultation.setConsulted(false);
            consultation.setDate(new Date());
            DaoManager.getInstance().getConsultationDao().update(consultation);
        }

        // Each open screen is updated independently, so both run when both report shown.
        if (KioskScreen.getInstance().isShown()) {
            KioskScreen.getInstance().getPanel().getGadgetPresenter().addPublication(item);
        }

        if (LibraryScreen.getInstance().isShown()) {
            LibraryScreen.getInstance().getPanel().getPopupPresenter().reset();
        }
    }

    /**
     * All arguments are ignored.
     */
    @Override
    public void sendMetadata(String book, String title, String subtitle) {
    }

    /**
     * One-button alert from the alert_dialog_mot_passe_oublier_envoyer layout, shown on the UI
     * thread with a SkipClickListener on OK.
     */
    @Override
    public void refresh() {
        LayoutInflater factory = LayoutInflater.from(activity);
        View textEntryView = factory.inflate(R.layout.alert_dialog_mot_passe_oublier_envoyer, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(textEntryView);
        builder.setTitle(activity.getString(R.string.titre_popup));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(activity.getString(R.string.ok), new SkipClickListener(this));
        SessionState.getInstance().hostActivity.runOnUiThread(new ShowWarningRunnable(this, builder));
    }

    /**
     * Same title-formatted dialog as displayMessage, using the bibliotheque layout, but
     * builder.show() is called directly rather than through runOnUiThread, so this method must
     * itself run on the UI thread.
     */
    @Override
    public void playTrack(String aid) {
        SessionState.getInstance();

        final Publication item = DaoManager.getInstance().getPublicationDao().getByPublicationId(aid);
        if (item == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View textEntryView = inflater.inflate(R.layout.alert_dialog_bibliotheque, null);
        TextView text = (TextView) textEntryView.findViewById(R.id.TextAlertDialogueBibliotheque);
        text.setText(String.format(text.getText().toString(), item.getTitle()));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(textEntryView);
        builder.setTitle(activity.getString(R.string.titre_popup));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        final String okLabel = activity.getString(R.string.ok);
        final String cancelLabel = activity.getString(R.string.cancel);
        builder.setPositiveButton(okLabel, new BookAddClickListener(this, item));
        builder.setNegativeButton(cancelLabel, new NoopClickListener(this));
        builder.show();
    }

    /**
     * Shows the fixed publication_owned text instead of formatting the title; OK is labelled
     * download_free and gets an OpenLinkClickListener with the id.
     */
    @Override
    public void addTrack(String msg) {
        SessionState state = SessionState.getInstance();
        final Publication item = DaoManager.getInstance().getPublicationDao().getByPublicationId(msg);
        if (item == null) {
            return;
        }

        LayoutInflater factory = LayoutInflater.from(activity);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_kiosque, null);
        TextView textView = (TextView) textEntryView.findViewById(R.id.TextAlertDialogueKiosque);
        textView.setText(state.hostActivity.getString(R.string.publication_owned));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(textEntryView);
        builder.setTitle(activity.getString(R.string.titre_popup));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        final String okLabel = state.hostActivity.getString(R.string.download_free);
        final String cancelLabel = activity.getString(R.string.cancel);
        builder.setPositiveButton(okLabel, new OpenLinkClickListener(this, msg));
        builder.setNegativeButton(cancelLabel, new CloseClickListener(this));
        state.hostActivity.runOnUiThread(new ShowConfirmRunnable(this, builder));
    }

    /**
     * Logout confirmation posted through activity.runOnUiThread; the negative LogoutCancelListener
     * does nothing, so that choice only closes the dialog.
     */
    @Override
    public void clearQueue() {
        LayoutInflater factory = LayoutInflater.from(activity);
        View textEntryView = factory.inflate(R.layout.alert_dialog_confirmation_deconnection, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(textEntryView);
        builder.setTitle(activity.getString(R.string.titre_popup));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(activity.getString(R.string.deconnecter), new LogoutClickListener(this));
        builder.setNegativeButton(activity.getString(R.string.non), new LogoutCancelListener(this));
        activity.runOnUiThread(new ShowDialogRunnable(this, builder));
    }

    @Override
    public void next() {
    }

    @Override
    public void previous() {
    }

    /**
     * Checks fullscreen first, then loaded, then initialized. If none is set nothing is hidden;
     * for example after download, which leaves only ready true, this call has no effect.
     */
    @Override
    public void shuffle() {
        if (activity.fullscreen) {
            owner.hidePopups();
        } else if (activity.loaded) {
            KioskScreen.getInstance().getPanel().hideAllPopups();
        } else if (activity.initialized) {
            LibraryScreen.getInstance().getPanel().hideAllPopups();
        }
    }

    @Override
    public void repeat() {
        owner.hideSplash();
    }

    /**
     * Same as selectFile, but starts a BookRefresher that also receives msg.
     */
    @Override
    public void rename(String aid, String msg) {
        final Publication item = DaoManager.getInstance().getPublicationDao().getByPublicationId(aid);
        if (item == null) {
            return;
        }

        Download download = new Download(item.getPublicationId());
        DaoManager.getInstance().getDownloadDao().insert(download);
        SharedPreferences settings = SessionState.getInstance().hostActivity.getSharedPreferences("MyPrefsFile", 0);
        String login = settings.getString("login", null);
        String password = settings.getString("password", null);
        settings.getString("uuid", null);
        BookRefresher refresher = new BookRefresher(item.getGooglePlayId(), msg, login, password, "/data/data/" + SessionState.getInstance().hostActivity.getPackageName() + "/" + "achats/", item.getPublicationId(), true, true);
        (new Thread(refresher)).start();
    }

    /**
     * Unlike selectFile, downloads into the evaluation folder with a BookDownloader, passes the
     * stored uuid too, and reads preferences from activity instead of the session's host activity.
     */
    @Override
    public void remove(String text) {
        final Publication item = DaoManager.getInstance().getPublicationDao().getByPublicationId(text);
        if (item == null) {
            return;
        }

        Download download = new Download(item.getPublicationId());
        DaoManager.getInstance().getDownloadDao().insert(download);
        SharedPreferences settings = activity.getSharedPreferences("MyPrefsFile", 0);
        String login = settings.getString("login", null);
        String password = settings.getString("password", null);
        String uuid = settings.getString("uuid", null);
        BookDownloader downloader = new BookDownloader(item.getGooglePlayId(), login, password, uuid, "/data/data/" + activity.getPackageName() + "/" + "evaluation/", text);
        (new Thread(downloader)).start();
    }

    /**
     * Navigation is refreshed first, then authentication popups are hidden with the usual
     * precedence; only the overlay branch also loads the account gadget. A KioskDownloader(false)
     * is started on a new thread in every case.
     */
    @Override
    public void reload() {
        owner.getBibliothequeGadget().refreshNavigation();

        if (activity.loaded) {
            KioskScreen.getInstance().getPanel().hideAuthenticationPopups();
        } else if (activity.initialized) {
            LibraryScreen.getInstance().getPanel().hidePopups();
        } else {
            owner.hideAuthentificationPopup();
            owner.getAccountGadget().load();
        }

        KioskDownloader kioskDownloader = new KioskDownloader(false);
        (new Thread(kioskDownloader)).start();
    }

    /**
     * Returns to the home state, in which only fullscreen is true.
     */
    @Override
    public void flush() {
        final SessionState state = SessionState.getInstance();

        // Searches are cancelled and the position saved before ready is cleared, because both
        // steps only act while ready is still true; swapping the order would skip them.
        cancelPendingDownloads();

        if (activity.ready) {
            ReadingPosition position = state.currentItem;
            DaoManager.getInstance().getReadingPositionDao().update(position);
        }

        activity.ready = false;
        activity.fullscreen = true;
        activity.initialized = false;
        activity.loaded = false;

        // Called after the flags change, with the session's stored selectedIndex.
        activity.onScreenChanged(state.selectedIndex);

        owner.getBibliothequeGadget().refreshNavigation();
    }

    /**
     * Switches to library state: only initialized stays true. The library screen is created if not
     * shown, otherwise rotated, refreshed and reloaded in that order.
     */
    @Override
    public void sync() {
        final SessionState state = SessionState.getInstance();
        final LibraryScreen librairieScreen = LibraryScreen.getInstance();

        cancelPendingDownloads();

        if (activity.ready) {
            ReadingPosition position = state.getCurrentItem();
            DaoManager.getInstance().getReadingPositionDao().update(position);
        }

        activity.ready = false;
        activity.fullscreen = false;
        activity.initialized = true;
        activity.loaded = false;

        if (!librairieScreen.isShown()) {
            librairieScreen.onCreate();
        } else {
            librairieScreen.onRotate();
            librairieScreen.refresh();
            librairieScreen.reloadItems();
        }
    }

    /**
     * Enters consultation state with only ready true. A second call while ready is already true
     * returns at once, so an open consultation is not re-entered; no search cancel or position
     * save is needed, since both would be skipped with ready false.
     */
    @Override
    public void download(String msg) {
        ConsultationScreen streamScreen = SessionState.getInstance().streamTracker;

        if (activity.ready) {
            return;
        }

        activity.ready = true;
        activity.fullscreen = false;
        activity.initialized = false;
        activity.loaded = false;

        // A consultation screen not yet started is entered with msg; a started one has
        // setWaitShown(false) applied before it is rotated and reloaded with msg.
        if (!streamScreen.isStarted()) {
            streamScreen.enter(msg);
        } else {
            streamScreen.setWaitShown(false);
            streamScreen.onRotate();
            streamScreen.reload(msg);
        }
    }

    /**
     * Switches to kiosk state: only loaded stays true, after the same cancel-and-save steps as
     * flush and sync.
     */
    @Override
    public void upload(String msg) {
        SessionState state = SessionState.getInstance();
        KioskScreen kioskScreen = KioskScreen.getInstance();

        cancelPendingDownloads();

        if (activity.ready) {
            ReadingPosition position = state.getCurrentItem();
            DaoManager.getInstance().getReadingPositionDao().update(position);
        }

        activity.ready = false;
        activity.fullscreen = false;
        activity.initialized = false;
        activity.loaded = true;

        // A hidden kiosk gets its title and is opened; a shown one first has an empty message
        // posted to the host activity's handler, then is retitled, rotated, refreshed and
        // reloaded, with openPendingPublication called last.
        if (!kioskScreen.isShown()) {
            KioskScreen.getInstance().setTitle(msg);
            kioskScreen.open();
        } else {
            SessionState.getInstance().hostActivity.handler.sendEmptyMessage(5);
            kioskScreen.setTitle(msg);
            kioskScreen.onRotate();
            kioskScreen.refresh();
            kioskScreen.getPanel().reloadGadget();
            kioskScreen.getPanel().getGadgetPresenter().openPendingPublication();
        }
    }

    /**
     * All five options are ignored.
     */
    @Override
    public void applyOptions(boolean backgroundControlsEnabled, boolean roundControls, boolean chromeHidden, boolean queueInlined, boolean queueFitsWidth) {
    }
}
