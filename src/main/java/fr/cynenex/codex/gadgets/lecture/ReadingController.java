/*
 * Drives chapter navigation in the reading view and prepares its WebViews. goToPage, nextPage,
 * previousPage, openLink and openAnchor each clear the zoom controller's flags and publish
 * EVENT_CODE_21 on the text channel. Each then either refreshes the chapter already shown or asks
 * loadPage for another spine index. loadPage checks the index against the book's spine and posts a
 * fixed-layout or reflowable loader to the UI thread. The atEnd flag that loadPage writes is what
 * nextPage later reads to show the end-of-consultation screen.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.webkit.WebSettings;

import fr.cynenex.codex.PathInfo;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.epub.ManifestItem;
import fr.cynenex.codex.epub.SpineItem;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.c.PageCache;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.PinchZoomController;
import fr.cynenex.codex.gadgets.popup.PopupGadget;

import java.util.ArrayList;

/**
 * Composant central de contrôle de la lecture.
 * Gère les réglages WebView, le chargement des pages et la navigation.
 */
public class ReadingController {

    /** Contexte Android. */
    Activity activity;

    /** Contrôleur hôte de la lecture. */
    LectureController reader;

    /** Indique si la fin de consultation est atteinte. */
    private boolean atEnd = false;

    /** Pont JavaScript. */
    private ReaderJsBridge jsBridge;

    /**
     * Fixed-layout zoom controller built from the LectureController. Every navigation method
     * clears its flags first, and refreshing the chapter already shown resets its zoom with
     * handleSwipeZoom(DIRECTION_PREVIOUS).
     */
    private PinchZoomController layoutManager;

    private boolean pageLoading = false;

    /**
     * Construit le contrôleur de lecture.
     *
     * @param activity contexte Android
     * @param lecture  contrôleur de lecture
     */
    public ReadingController(Activity activity, LectureController lecture) {
        // activity and reader stay package-visible because ShowEndToastTask and ShowStartToastTask
        // read both.
        this.activity = activity;
        this.reader = lecture;
        // One bridge with page index -1 is shared by every view set up through setupWebView; page
        // views get their own bridge in setupPageView.
        jsBridge = new ReaderJsBridge(lecture, -1);
        layoutManager = new PinchZoomController(lecture);
    }

    /**
     * Applique les réglages WebView communs.
     *
     * @param settings réglages WebView
     */
    @SuppressLint({"AddJavascriptInterface", "setJavaScriptEnabled"})
    private void applyBaseSettings(WebSettings settings) {
        // setAllowUniversalAccessFromFileURLs and setAllowFileAccessFromFileURLs exist only from
        // API 16, hence the check. Both are turned off, so JavaScript in file-loaded pages cannot
        // read other files or origins.
        if (Build.VERSION.SDK_INT > 15) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        // Views given only these base settings have zoom fully disabled.
        settings.setSupportZoom(false);
    }

    /**
     * Applique les réglages de lecture à une WebView.
     *
     * @param settings réglages WebView
     */
    @SuppressLint({"AddJavascriptInterface", "setJavaScriptEnabled"})
    private void applyReadingSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        // Overview mode with a wide viewport lays the page out at its declared viewport width and
        // fits it to the view; zoom stays supported but without on-screen controls.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT > 15) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
    }

    /**
     * Aller directement à une page.
     *
     * @param page     index de page cible
     * @param position non utilisé
     */
    public void goToPage(int page, int position) {
        reader.setLeftZoneVisible(true);
        layoutManager.clearFlags();
        SessionState session = SessionState.getInstance();
        EventHub events = EventHub.getInstance();
        events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_21));
        // An empty spine or a negative index ends the call with nothing loaded.
        if (session.listener.getBookData().getSpine().getItemRefs().size() == 0 || page < 0) {
            return;
        }
        // Asking for the chapter already shown reloads nothing: zoom is reset, a finished load is
        // committed, and any pending anchor is positioned.
        if (page == reader.getCurrentPage()) {
            layoutManager.handleSwipeZoom(ChapterPager.DIRECTION_PREVIOUS);
            if (reader.isPageLoaded()) {
                // A negative requested page means none was asked for, so the page state keeps its
                // current page.
                if (reader.getRequestedPage() >= 0) {
                    reader.getPageState().setCurrentPage(reader.getRequestedPage());
                }
                events.stateChannel.publish(new Event<>("", EventCodes.EVENT_CODE_46));
                events.requestChannel.publish(new Event<>("", EventCodes.EVENT_CODE_79));
                // Clearing the loaded flag makes this commit happen once per load.
                reader.setPageLoaded(false);
                events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));
            }
            // The pending anchor is applied once, then the flag is cleared so a later call does
            // not scroll again.
            if (reader.isAnchorPending()) {
                String anchor = reader.getAnchorName();
                reader.positionAnchor(anchor);
                reader.setAnnotationEnabled(true);
                reader.setAnchorPending(false);
            }
        } else {
            loadPage(page, false);
        }
    }

    /**
     * Charge une page spécifique et déclenche la reconstruction.
     *
     * @param page index de la page
     * @param slide non utilisé
     * @return {@code true} si le chargement est lancé
     */
    public boolean loadPage(int page, boolean slide) {
        // Returns false without loading for a negative index, no open book, an empty spine, or an
        // index past the end. A true result only means a loader was posted to the UI thread, not
        // that the chapter is shown.
        if (page < 0) {
            return false;
        }
        SessionState session = SessionState.getInstance();
        EventHub.getInstance();
        reader.setLeftZoneVisible(true);
        reader.setReloadPending(true);
        GadgetManager2 gagetManager = SessionState.getInstance().streamTracker.getPanel();
        EpubBook book = session.listener;
        if (book == null) {
            return false;
        }
        ArrayList<SpineItem> spine = book.getBookData().getSpine().getItemRefs();
        if (spine.size() == 0) {
            return false;
        }
        // With 5 spine items, page 5 or above sets atEnd and hides the left zone, and nextPage
        // reads atEnd on its next call.
        if (page > spine.size() - 1) {
            atEnd = true;
            reader.setLeftZoneVisible(false);
            return false;
        }
        // Any valid index clears atEnd, so reaching the end is undone by the next successful load.
        atEnd = false;
        SpineItem spineItem = spine.get(page);
        // The spine refers to the manifest by idref, and the manifest entry decides how the
        // chapter is rendered.
        ManifestItem manifestItem = book.findItem(spineItem.getIdref());
        // Pre-paginated (or svg) items go to the fixed-layout views.
        if (manifestItem.isScripted() || manifestItem.isFixed()) {
            activity.runOnUiThread(new FixedLoadRunnable(this, page, book));
            return true;
        }
        // Reflowable chapters get a PathInfo built from the manifest href for ChapterLoadRunnable.
        PathInfo pathInfo = new PathInfo(manifestItem.getHref());
        activity.runOnUiThread(new ChapterLoadRunnable(this, gagetManager, page, book, pathInfo, manifestItem));
        return true;
    }

    /**
     * Recalcule l'échelle de la page.
     */
    public void recalculateScale() {
        // Page count is the content width divided by half the view width: offsetWidth 2500 over
        // width 1000 gives 2500 / 500.0 = 5.0, which is passed to ceilToInt. Dividing by 2.0 keeps
        // the ratio fractional, so 2600 gives 5.2 rather than 5.
        float scaleFactor = (float) (reader.getActiveLayout().getOffsetWidth() / (reader.getActiveLayout().getWidth() / 2.0));
        int convertedScale = reader.getPageState().ceilToInt(scaleFactor);
        reader.getPageState().setPageCount(convertedScale);
    }

    /**
     * Aller à la page suivante.
     */
    public void nextPage() {
        reader.setLeftZoneVisible(true);
        // Animating is set before the end check; ShowEndToastTask clears it, along with busy, when
        // there is no next chapter.
        reader.getPageState().setAnimating(true);
        reader.getActiveLayout().setTitre(false);
        reader.getActiveLayout().setTitreChapitre("");
        layoutManager.clearFlags();
        SessionState session = SessionState.getInstance();
        EventHub events = EventHub.getInstance();
        events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_21));
        int count = session.listener.getBookData().getSpine().getItemRefs().size();
        int next = reader.getCurrentPage() + 1;
        // In dual-pane mode the spine count is not checked, so the end is found only through
        // atEnd, which loadPage sets for an index past the spine. In single-pane mode, with 3
        // items and current page 2, next is 3 and the end toast is shown.
        if (reader.isDualPane() || count > next) {
            if (atEnd) {
                events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));
                reader.setLeftZoneVisible(false);
                activity.runOnUiThread(new ConsultationEndTask(this));
            } else {
                reader.setNavigating(true);
                // The current page is updated first, whether the page then comes from the cache or
                // from loadPage.
                reader.setCurrentPage(next);
                // A cached page is preloaded from PageCache instead of rebuilt; only a fresh load
                // resets the page state.
                if (PageCache.getInstance().containsPage(next)) {
                    PageCache.getInstance().preload(next);
                } else {
                    loadPage(next, false);
                    reader.getPageState().resetCurrentPage();
                    reader.getPageState().resetState();
                }
                // Listeners are notified on both the cached path and the loaded path.
                reader.getPageState().notifyPageChanged();
            }
        } else {
            events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));
            reader.setLeftZoneVisible(false);
            activity.runOnUiThread(new ShowEndToastTask(this));
        }
    }

    /**
     * Ouvre un lien interne depuis une page.
     *
     * @param url URL pointant vers le document cible
     */
    public void openLink(String url) {
        reader.setLeftZoneVisible(true);
        reader.getActiveLayout().setTitre(false);
        reader.getActiveLayout().setTitreChapitre("");
        layoutManager.clearFlags();
        SessionState session = SessionState.getInstance();
        EventHub events = EventHub.getInstance();
        events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_21));
        EpubBook book = session.listener;
        ArrayList<SpineItem> spine = book.getBookData().getSpine().getItemRefs();
        if (spine.size() == 0) {
            return;
        }
        boolean invalidLink = true;
        // The link must equal the chapter's full path, getPath() + getContent() + "/" + href,
        // character for character. The first matching spine index wins, and no match sends the
        // link to the popup.
        int targetPage = 0;
        for (int i = 0; i < spine.size(); i++) {
            SpineItem spineItem = spine.get(i);
            ManifestItem manifestItem = book.findItem(spineItem.getIdref());
            String href = book.getPath() + book.getContent() + "/" + manifestItem.getHref();
            if (url.compareTo(href) == 0) {
                targetPage = i;
                invalidLink = false;
                break;
            }
        }
        if (!invalidLink) {
            // Linking to the chapter already shown resets zoom and page state without reloading;
            // with a search active it highlights again.
            if (targetPage == reader.getCurrentPage()) {
                layoutManager.handleSwipeZoom(ChapterPager.DIRECTION_PREVIOUS);
                reader.getPageState().resetCurrentPage();
                reader.getPageState().resetState();
                if (!reader.isSearchActive()) {
                    events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));
                } else {
                    // When highlighting is already on, the current keyword of the query is
                    // highlighted and EVENT_CODE_22 published. Otherwise the search text is
                    // highlighted and the flag turned on, without publishing EVENT_CODE_22.
                    if (reader.isHighlightActive()) {
                        reader.highlightCurrentKeyword(reader.getSearchQuery());
                        events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));
                    } else {
                        reader.highlightKeyword(reader.getSearchText());
                        reader.setHighlightActive(true);
                    }
                }
            } else {
                loadPage(targetPage, false);
                // In dual-pane mode the current page and page state are left unchanged here.
                if (!reader.isDualPane()) {
                    reader.getPageState().resetCurrentPage();
                    reader.getPageState().resetState();
                    reader.setCurrentPage(targetPage);
                }
            }
        } else {
            // Le lien ne pointe vers aucun chapitre : ouverture dans la popup
            reader.setLeftZoneVisible(false);
            events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));
            // Targets outside the spine open in the popup. The manifest item is looked up by
            // prefix only to pass its linear flag, with false when none matches, and the key comes
            // from the current source.
            ManifestItem manifestItem = book.getBookData().getManifest().findItemWithPrefix(url, book.getPath(), book.getContent() + "/");
            GadgetManager2 gadgetManager = SessionState.getInstance().streamTracker.getPanel();
            PopupGadget popupController = gadgetManager.getPopupController();
            if (manifestItem == null) {
                popupController.loadFromPath(url, false, Cipher.decodeKey(session.currentSource.getKeyBytes()));
            } else {
                popupController.loadFromPath(url, manifestItem.isLinear(), Cipher.decodeKey(session.currentSource.getKeyBytes()));
            }
        }
    }


    /**
     * Configure la WebView de lecture.
     *
     * @param view la WebView à configurer
     */
    @SuppressLint({"AddJavascriptInterface", "setJavaScriptEnabled"})
    public void setupWebView(PageWebView view) {
        // clearCache(true) also drops disk-cached files, so content is fetched again rather than
        // served from the cache.
        view.clearCache(true);
        // Page JavaScript reaches jsBridge as window.JSInterface; setupPageView registers its own
        // bridge under the same name.
        view.addJavascriptInterface(jsBridge, "JSInterface");

        // A new ReaderWebViewClient routes this view's link clicks and resource loads.
        view.setWebViewClient(new ReaderWebViewClient(reader));

        WebSettings settings = view.getSettings();
        applyBaseSettings(settings);

        view.setSelected(true);
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
        settings.setDefaultTextEncodingName("UTF-8");
    }

    /**
     * Aller à la page précédente.
     */
    public void previousPage() {
        reader.setLeftZoneVisible(true);
        reader.getPageState().setAnimating(true);
        reader.getActiveLayout().setTitre(false);
        reader.getActiveLayout().setTitreChapitre("");
        layoutManager.clearFlags();
        SessionState.getInstance();
        EventHub events = EventHub.getInstance();
        events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_21));
        // From chapter 0 the previous index is -1, which shows the start toast instead of loading.
        int previous = reader.getCurrentPage() - 1;
        if (previous >= 0) {
            reader.setHighlightEnabled(true);
            reader.setCurrentPage(previous);
            if (PageCache.getInstance().containsPage(previous)) {
                PageCache.getInstance().preload(previous);
            } else {
                loadPage(previous, true);
            }
            reader.getPageState().notifyPageChanged();
        } else {
            reader.setLeftZoneVisible(false);
            events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));
            activity.runOnUiThread(new ShowStartToastTask(this));
        }
    }

    /**
     * Retourne le contrôleur de la disposition fixe.
     *
     * @return gestionnaire de disposition
     */
    public PinchZoomController getLayoutManager() {
        return layoutManager;
    }

    /**
     * Ouvre une ancre interne.
     *
     * @param url URL pointant vers le document cible
     * @param ancre ancre ciblée
     */
    public void openAnchor(String url, String ancre) {
        reader.setLeftZoneVisible(true);
        reader.getActiveLayout().setTitre(false);
        reader.getActiveLayout().setTitreChapitre("");
        layoutManager.clearFlags();
        SessionState session = SessionState.getInstance();
        EventHub events = EventHub.getInstance();
        events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_21));
        EpubBook book = session.listener;
        ArrayList<SpineItem> spine = book.getBookData().getSpine().getItemRefs();
        if (spine.size() == 0) {
            return;
        }
        boolean invalidLink = true;
        // Chapter lookup matches the full path exactly, as in openLink.
        int targetPage = 0;
        for (int i = 0; i < spine.size(); i++) {
            SpineItem spineItem = spine.get(i);
            ManifestItem manifestItem = book.findItem(spineItem.getIdref());
            String href = book.getPath() + book.getContent() + "/" + manifestItem.getHref();
            if (url.compareTo(href) == 0) {
                targetPage = i;
                invalidLink = false;
                break;
            }
        }
        if (!invalidLink) {
            if (targetPage == reader.getCurrentPage()) {
                layoutManager.handleSwipeZoom(ChapterPager.DIRECTION_PREVIOUS);
                // Opening again the anchor last opened resets the page state and scrolls to the
                // layout's xLeft offset instead of asking JavaScript to find the anchor.
                if (ancre.compareTo(reader.getLastSearchKey()) == 0) {
                    reader.getPageState().resetCurrentPage();
                    reader.getPageState().resetState();
                    reader.getPageState().scrollToOffset(reader.getActiveLayout().getxLeft());
                    events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));
                } else {
                    reader.setAnnotationEnabled(true);
                    reader.getActiveLayout().setAncre(ancre);
                    reader.getActiveLayout().setPagePrevious(1);
                    // Codex_positionAncre is a page-side JavaScript function; it receives the
                    // anchor prefixed with '#', for example '#note3'.
                    reader.getActiveLayout().evaluateJs("javascript:Codex_positionAncre('#" + reader.getActiveLayout().getAncre() + "')");
                }
            } else {
                // The anchor is stored on the layout before loadPage, so it is in place before the
                // chapter loader runs.
                reader.setAnnotationEnabled(true);
                reader.getActiveLayout().setAncre(ancre);
                reader.getActiveLayout().setPagePrevious(1);
                loadPage(targetPage, false);
                reader.getPageState().resetCurrentPage();
                reader.getPageState().resetState();
            }
            // Recording the anchor makes a second request for the same anchor take the scroll
            // branch above.
            reader.setLastSearchKey(ancre);
        } else {
            // Le lien ne pointe vers aucun chapitre : ouverture dans la popup
            reader.setLeftZoneVisible(false);
            events.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));
            ManifestItem manifestItem = book.getBookData().getManifest().findItemWithPrefix(url, book.getPath(), book.getContent() + "/");
            GadgetManager2 gadgetManager = SessionState.getInstance().streamTracker.getPanel();
            PopupGadget popupController = gadgetManager.getPopupController();
            if (manifestItem == null) {
                popupController.loadFromPath(url, false, Cipher.decodeKey(session.currentSource.getKeyBytes()));
            } else {
                popupController.loadFromPath(url, manifestItem.isLinear(), Cipher.decodeKey(session.currentSource.getKeyBytes()));
            }
        }
    }

    /**
     * Configure la WebView d'une page.
     *
     * @param view     la WebView à configurer
     * @param pageNumber index de page associé à la vue
     */
    @SuppressLint({"AddJavascriptInterface", "setJavaScriptEnabled"})
    public void setupPageView(PageWebView view, int pageNumber) {
        // Each page view gets its own bridge tied to its page number, unlike the shared bridge
        // from setupWebView.
        view.addJavascriptInterface(new ReaderJsBridge(reader, pageNumber), "JSInterface");

        WebSettings settings = view.getSettings();
        // Page views use the reading settings, with wide viewport and zoom support; no
        // WebViewClient is set here.
        applyReadingSettings(settings);

        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
    }

}
