/*
 * Manages the library web view that lists publications in portrait layout. The constructor enables
 * JavaScript, exposes a ListJsBridge as JSInterfaceBibliotheque and attaches a DetailWebClient,
 * and loadPortraitPage then loads bibliotheque-portrait-ecran.html. The other methods push state
 * to that page with injected javascript: calls. They either clear and rebuild the whole list from
 * the DAO or add, update or remove a single publication. deletePublication also erases a
 * publication's files from disk before rebuilding the list, and update forwards popup events to
 * the host activity's callbacks and orientation events to applyOrientation.
 */
package fr.cynenex.codex.gadgets.bibliotheque;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import fr.cynenex.codex.BookJsonBuilder;
import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.billing.InAppBillingHelper;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.epub.Manifest;
import fr.cynenex.codex.epub.ManifestItem;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BibliothequePortraitController implements Observer {
    boolean ready = false;
    BibliothequeWebView webView;
    private Activity activity;

    @SuppressLint({ "AddJavascriptInterface", "setJavaScriptEnabled" })
    public BibliothequePortraitController(Activity activity, BibliothequeWebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.webView.setBackgroundColor(0);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setVerticalScrollBarEnabled(false);

        this.webView.addJavascriptInterface(new ListJsBridge(), "JSInterfaceBibliotheque");

        webView.setWebViewClient(new DetailWebClient(this));
    }

    /**
     * Deletes children depth-first so each directory is already empty when its own delete runs,
     * because File.delete does not remove a non-empty directory; the result of delete is not
     * checked.
     */
    private void deleteRecursively(File file) {

        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        Log.d("delete file", file.getName());
        file.delete();
    }

    public BibliothequeWebView getWebView() {
        return webView;
    }

    /**
     * Any assets value other than "true" uses the local data path built from the session label and
     * url_ressources; otherwise baseUrl plus url_ressources is used. The orientation argument does
     * not change the URL.
     */
    public void loadPortraitPage(int orientation) {

        String ressources = SessionState.getInstance().hostActivity.getString(StringRes.url_ressources);
        String assets = activity.getString(StringRes.assets);
        String baseUrl = activity.getString(StringRes.base_url);
        String resourcesUrl =  activity.getString(StringRes.url_ressources);

        if (assets.compareTo("true") != 0) {

            webView.loadUrlOnUiThread("file:///data/data/" + SessionState.getInstance().label + ressources + "Gadgets/BibliothequeEcran/bibliotheque-portrait-ecran.html");

        } else {
            webView.loadUrlOnUiThread(baseUrl + resourcesUrl + "Gadgets/BibliothequeEcran/bibliotheque-portrait-ecran.html");
        }
    }

    private boolean listLoaded = false;
    private boolean orientationSent = false;

    /**
     * Rebuilds the page list. It clears the list, then sends every publication that passes the
     * filter as one JSON array to Codex_ajoutListPublicationsPortrait, in the order given by
     * Collections.sort.
     */
    public void sendPublicationList() {

        SessionState sessionState = SessionState.getInstance();

        clearPublications();


        JSONArray jsonBooks = new JSONArray();

        List publications = DaoManager.getInstance().getPublicationDao().getAll();
        // Sorts the list returned by getAll in place, using the natural ordering of Publication,
        // so that list has to be mutable.
        Collections.sort(publications);
        for (Publication publication : (List<Publication>) publications) {
            // A publication is listed if a coupon was used, or if it is in the library, its id is
            // not epub_id_vide and it had no download error. A publication whose JSON fails to
            // build is skipped and the rest are still sent.
            if(publication.isCouponUsed() || (publication.isInLibrary() && publication.getPublicationId().compareTo("epub_id_vide") != 0 && !publication.isDownloadError())) {
                try {
                    jsonBooks.put(BookJsonBuilder.buildBook(publication, sessionState.label));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String js = "var listPublication = " + jsonBooks.toString() + "; ";

        webView.loadUrlOnUiThread("javascript:(function (){ " + js + "Codex_ajoutListPublicationsPortrait(listPublication); })(); ");

        // At most one flag is set per call, chosen by the current orientation and only on its
        // first pass; reset and deletePublication clear both flags.
        if(SessionState.getInstance().selectedIndex == SessionState.landscapeIndex && !listLoaded){
            listLoaded = true;
        }else if(SessionState.getInstance().selectedIndex == SessionState.portraitIndex && !orientationSent){
            orientationSent = true;
        }

    }

    /**
     * Applies the same filter as sendPublicationList; a publication that fails it sends nothing,
     * so the page keeps whatever entry it already had.
     */
    public void updatePublication(Publication publication) {
        if(publication.isCouponUsed() || (publication.isInLibrary() && publication.getPublicationId().compareTo("epub_id_vide") != 0 && !publication.isDownloadError())){
            try {
                SessionState sessionState = SessionState.getInstance();
                String js = "var publication = " + BookJsonBuilder.buildBook(publication, sessionState.label).toString() + "; ";
                webView.loadUrlOnUiThread("javascript:(function (){ " + js + "Codex_majPublication(publication); })(); ");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears both flags and rebuilds the list from scratch.
     */
    public void reset() {
        listLoaded = false;
        orientationSent = false;
        clearPublications();
        sendPublicationList();
    }

    /**
     * Erases a stored publication's files and then refreshes the list. The book is opened from the
     * evaluation or achats folder under the data directory, with a key decoded from the stored
     * bytes when there are any. Files are deleted only if the container opens; otherwise nothing
     * on disk changes and the list is not resent.
     */
    public void deletePublication(String publicationId) {
        SessionState sessionState = SessionState.getInstance();
        DaoManager daoManager = DaoManager.getInstance();
        Publication publication = daoManager.getPublicationDao().getByPublicationId(publicationId);
        EpubBook book = null;
        // The evaluation or achats choice here has to match the one used below when resolving item
        // files and the folder, or a different tree is deleted.
        if(publication.isEvaluation()){
            if(publication.getKeyBytes() != null ) {
                book = new EpubBook(CodexUtils.getDataDirectory() + sessionState.hostActivity.getPackageName() + "/evaluation/" + publication.getPublicationName() + "/", Cipher.decodeKey(publication.getKeyBytes()));
            } else {
                book = new EpubBook(CodexUtils.getDataDirectory() + sessionState.hostActivity.getPackageName() + "/evaluation/" + publication.getPublicationName() + "/");
            }
        } else {
            if(publication.getKeyBytes() != null ) {
                book = new EpubBook(CodexUtils.getDataDirectory() + sessionState.hostActivity.getPackageName() + "/achats/" + publication.getPublicationName() + "/", Cipher.decodeKey(publication.getKeyBytes()));
            } else {
                book = new EpubBook(CodexUtils.getDataDirectory() + sessionState.hostActivity.getPackageName() + "/achats/" + publication.getPublicationName() + "/");
            }
        }


        if (book.openContainer()) {
            // loadRendition runs before the manifest is read through getBookData.
            book.loadRendition();

            Manifest manifest = book.getBookData().getManifest();
            File fileElement;
            for (int i = 0; i < manifest.getItems().size(); i++) {
                ManifestItem item = manifest.getItems().get(i);
                // Only manifest items marked visible are deleted one by one here.
                if (item.isVisible()) {
                    // The href is resolved inside the publication's own folder under the
                    // evaluation or achats folder.
                    if(publication.isEvaluation()) {
                        fileElement = new File(CodexUtils.getDataDirectory() + sessionState.hostActivity.getPackageName() + "/evaluation/" + publication.getPublicationName() + "/" + item.getHref());
                    } else {
                        fileElement = new File(CodexUtils.getDataDirectory() + sessionState.hostActivity.getPackageName() + "/achats/" + publication.getPublicationName() + "/" + item.getHref());
                    }
                    deleteRecursively(fileElement);
                }
            }

            // Then the folder named after the publication, under the evaluation or achats folder,
            // is removed.
            File fileFolder = new File(CodexUtils.getDataDirectory() + sessionState.hostActivity.getPackageName() + (publication.isEvaluation() ? "/evaluation/" : "/achats/") + publication.getPublicationName());
            // Deleting the whole folder afterwards also removes files that are hidden or not
            // listed in the manifest.
            deleteRecursively(fileFolder);

            // Clears both flags before the list is rebuilt, as reset does.
            listLoaded = false;
            orientationSent = false;
            sendPublicationList();
        }
    }

    public void clearPublications() {
        // Empties the list on the page only; the DAO and the files are left as they are.
        webView.loadUrlOnUiThread("javascript:(function (){ Codex_enleverToutesLesPublications(); })(); ");
    }

    /**
     * Takes one publication off the page, by id; its files stay.
     */
    public void removePublication(Publication publication) {
        // JSONObject.quote wraps the id in double quotes and escapes quotes and backslashes, so
        // the id forms a valid JS string literal.
        webView.loadUrlOnUiThread("javascript:(function (){ Codex_enleverPublication(" + JSONObject.quote(publication.getPublicationId()) + "); })(); ");
    }

    public void addPublication(Publication publication) {
        // Uses the same visibility filter as sendPublicationList; a publication that fails it is
        // ignored.
        if(publication.isCouponUsed() || (publication.isInLibrary() && publication.getPublicationId().compareTo("epub_id_vide") != 0 && !publication.isDownloadError())){
            try {
                SessionState sessionState = SessionState.getInstance();
                String js = "var publication = " + BookJsonBuilder.buildBook(publication, sessionState.label).toString() + "; ";
                webView.loadUrlOnUiThread("javascript:(function (){ " + js + "Codex_ajoutPublicationPortrait(publication); })(); ");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void applyOrientation(final int orientation) {
        // The caller may be on any thread; OrientationRunnable runs on the UI thread.
        activity.runOnUiThread(new OrientationRunnable(this, orientation));
    }
    /**
     * Resends every publication except epub_id_vide. A publication whose Google Play id is among
     * the owned SKUs but which is not in the library is flagged with a download error. Being
     * outside the library, it is then shown by updatePublication only if a coupon was used.
     */
    public void updateAllPublications() {
        List<Publication> publications = DaoManager.getInstance().getPublicationDao().getAll();
        if(publications != null) {
            HashMap ownedSkus = new HashMap<>();
            // Until billing setup has started the map stays empty, so no publication is flagged.
            if (InAppBillingHelper.getInstance().isSetupStarted())
                ownedSkus = InAppBillingHelper.getInstance().getOwnedSkus();

            for (Publication publication : publications) {
                if (publication.getPublicationId().compareTo("epub_id_vide") != 0) {
                    // A publication already owned on Google Play but missing from the library gets flagged
                    if (ownedSkus.containsKey(publication.getGooglePlayId()) && !publication.isInLibrary()) {
                        publication.setDownloadError(true);
                        // When the database is closed the flag is set only on the object in memory
                        // and is not saved.
                        if (DaoManager.getInstance().getDatabaseHelper().isOpen())
                            DaoManager.getInstance().getPublicationDao().update(publication);
                    }
                    updatePublication(publication);
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Events are ignored outside library mode, and only events with a String
        // value are handled. Codes equal to landscapeIndex or portraitIndex are treated as orientation
        // codes.
        if (SessionState.getInstance().hostActivity.initialized) {
            if (data instanceof Event) {
                if (((Event)data).getValue() instanceof String) {
                    // SHOW_POPUP, CLOSE_POPUP and UPDATE_POPUP map to upload, flush and download
                    // on the host callbacks, with the String value passed to upload and download.
                    // These codes are compared by intValue and are checked before the orientation
                    // codes.
                    if(((Event)data).getCode().intValue() == EventCodes.SHOW_POPUP.intValue()){
                        SessionState.getInstance().hostActivity.callbacks.upload( (String)(((Event)data).getValue() ) );
                    } else if(((Event)data).getCode().intValue() == EventCodes.CLOSE_POPUP.intValue()){
                        SessionState.getInstance().hostActivity.callbacks.flush();
                    } else if(((Event)data).getCode().intValue() == EventCodes.UPDATE_POPUP.intValue()){
                        SessionState.getInstance().hostActivity.callbacks.download( (String)(((Event)data).getValue() ));
                    } else if (((Event)data).getCode().intValue() == SessionState.landscapeIndex || ((Event)data).getCode().intValue() == SessionState.portraitIndex){
                        applyOrientation(((Event) data).getCode());
                    }
                }
            }
        }
    }
}
