/*
 * Drives the reading screen of an EPUB book: it holds one of three display arrangements and sends
 * each action to the matching web view as a JavaScript call. The arrangements are a single active
 * web view (singleCenterMode), a left and right pair (dualPane), or one center web view whose
 * calls mostly wait for centerReady. Search highlighting, text selection, annotation and anchor
 * scrolling all pick their target through the same branch on these flags. Events reach update as
 * an Observer and are routed to page jumps, search-result navigation, selection touches and
 * search-text changes. Each navigation pushes a HistoryEntry through the ToolsGadget, so
 * setEventBus has to run before any of them. Attaching and detaching swap bitmap snapshots in
 * ImageViews for the live web views inside the panel frames.
 */
package fr.cynenex.codex.gadgets.lecture;

import android.app.Activity;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.SpecialCharEscaper;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.epub.ManifestItem;
import fr.cynenex.codex.epub.SpineItem;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.centerLayout.CenterPageController;
import fr.cynenex.codex.gadgets.lecture.centerLayout.CustomFrameCenterPage;
import fr.cynenex.codex.gadgets.lecture.centerLayout.GridWebView;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.FrameLecture;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.CustomFrameEventFixedLayout;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.FixedLayoutPositioner;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.PageLoader;
import fr.cynenex.codex.gadgets.tools.ToolsGadget;
import fr.cynenex.codex.history.HistoryEntry;
import fr.cynenex.codex.model.ReadingPosition;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The gesture callbacks only log and return false where a result is expected; touches on the two
 * zones go to the AnnotationTouchListener instances set in the constructor and in refreshZones.
 */
public class LectureController implements Observer, GestureDetector.OnGestureListener {

    /**
     * Event codes 0 and 1, checked in update; both go to refreshZones and
     * pageState.onScrollStateChanged.
     */
    public static int PAGE_LOAD_EVENT = 0;
    public static int PAGE_RELOAD_EVENT = 1;
    /**
     * The full search-result string holding the "Codex_SearchOccurence_" marker, stored only when
     * that marker is present; it is what highlightCurrentKeyword later parses.
     */
    private String searchQuery;
    /**
     * Page index of the latest selection; when selectedIndex equals landscapeIndex it is one past
     * the pager's page if the touch lands in the right half of the view.
     */
    private int currentPageIndex;
    private String currentUrl;
    LinearLayout pageContainer;
    private LinearLayout contentLayout;
    /**
     * Chapter number on display, -1 before any chapter is shown; it is recorded in every
     * HistoryEntry pushed here.
     */
    int currentPage = -1;
    CustomFrameCenterPage centerPage;
    private String lastSearchKey = "";
    private boolean pageLoaded = false;
    /**
     * Anchor argument of the latest goToPage, reset to -1 by resetState.
     */
    private int requestedPage = -1;
    private boolean searchActive = false;
    private String searchText = "";
    private boolean annotationEnabled = false;
    private boolean highlightEnabled = false;
    PageWebView centerWebView;
    /**
     * Gates the center web view: clearing, selecting, annotating and highlighting skip it while
     * this is false.
     */
    private boolean centerReady;
    private ReadingController navigator;
    private boolean navigating = false;
    private boolean reloadPending;
    /**
     * Bitmap snapshots shown in place of the left and right web views while those are detached;
     * they start with 0x0 layout params.
     */
    ImageView leftFixedImage;
    ImageView rightFixedImage;
    private PageWebView leftWebView;
    private PageWebView rightWebView;
    private PageLoader fixedLayoutManager;
    private PageBitmapTask centerLoadTask;
    private BitmapLoadTask leftLoadTask;
    private BitmapLoadTask rightLoadTask;
    private ChapterPager pageState;
    private boolean leftZoneVisible;
    private PageWebView activeLayout;
    private Activity activity;
    FrameLayout zoneLeftView;
    FrameLayout zoneRightView;
    private boolean gesturesEnabled = true;
    private CenterPageController centerLayoutHelper;
    private ImageView centerImage;
    private boolean loaded;
    /**
     * Set when the search text is 3 or more characters long, or when a search result opens on a
     * chapter already shown.
     */
    private boolean highlightActive = false;
    private boolean fixedAttached = false;
    private boolean annotationsShown = false;
    /**
     * In dual pane, stops highlightAll and highlightKeyword from running twice; it is cleared by
     * startSearch, onSearchTextChanged and setHighlightApplied.
     */
    private boolean highlightApplied = false;
    private boolean anchorPending = false;
    private AnnotationTouchListener leftTouchListener;
    private AnnotationTouchListener rightTouchListener;
    private boolean dualPane = false;
    private boolean zoomed = false;
    private boolean singleCenterMode = false;
    /**
     * Written by findPageIndexByUrl and read by highlightCurrentKeyword to pick the left or right
     * web view.
     */
    private boolean pageOnRight = false;
    private boolean onSecondPage = false;
    /**
     * Makes the current-keyword highlight in dual pane run once per search; startSearch and
     * startSearchHighlighted clear it.
     */
    private boolean keywordHighlighted = false;
    private String anchorName;
    CustomFrameEventFixedLayout fixedLayoutEvent;
    FrameLecture frameLecture;
    /**
     * Supplies the navigation history and its buttons; it stays null until setEventBus is called.
     */
    private ToolsGadget eventBus;


    /**
     * The zone frames must already be in the activity's layout, since they are looked up and cast
     * here. The left and center web views are set up as page 0 and the right one as page 1.
     */
    public LectureController(Activity activity, PageWebView activeLayout) {
        this.activity = activity;
        this.activeLayout = activeLayout;
        SessionState ses = SessionState.getInstance();
        // Built first because both touch listeners receive it and SessionState.lectureGadget
        // exposes it to other code.
        this.pageState = new ChapterPager(this);
        ses.lectureGadget = pageState;
        // The second argument is the zone number: 0 for the left zone and 1 for the right, the
        // same values requestSelection and annotateSelection receive as zoneType.
        leftTouchListener = new AnnotationTouchListener(this.pageState, 0);
        rightTouchListener = new AnnotationTouchListener(this.pageState, 1);
        this.zoneLeftView = (FrameLayout) activity.findViewById(ViewIdRes.zoneLeft);
        this.zoneRightView = (FrameLayout) activity.findViewById(ViewIdRes.zoneRight);
        this.zoneLeftView.setOnTouchListener(leftTouchListener);
        this.zoneRightView.setOnTouchListener(rightTouchListener);
        this.navigator = new ReadingController(activity, this);
        navigator.setupWebView(activeLayout);
        this.fixedLayoutManager = new PageLoader(this);
        this.leftWebView = new PageWebView(activity);
        this.rightWebView = new PageWebView(activity);
        navigator.setupPageView(this.leftWebView, 0);
        navigator.setupPageView(this.rightWebView, 1);
        this.leftWebView.setWebViewClient(new ReaderWebViewClient(this));
        this.rightWebView.setWebViewClient(new ReaderWebViewClient(this));
        this.centerLayoutHelper = new CenterPageController(this);
        this.centerWebView = new GridWebView(activity);
        navigator.setupPageView(this.centerWebView, 0);
        this.centerWebView.setWebViewClient(new ReaderWebViewClient(this));
        // One 0x0 LayoutParams object is shared by all three images, so none takes up space until
        // it is given a size.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        leftFixedImage = new ImageView(ses.hostActivity);
        leftFixedImage.setLayoutParams(lp);
        rightFixedImage = new ImageView(ses.hostActivity);
        rightFixedImage.setLayoutParams(lp);
        centerImage = new ImageView(ses.hostActivity);
        centerImage.setLayoutParams(lp);
    }

    /**
     * Removes only highlights of the 'Codex_SearchHighlight' kind; clearSelectionHighlights calls
     * the same script with no argument. onSearchTextChanged calls this when the text drops below 3
     * characters.
     */
    private void clearHighlights() {
        if (!this.singleCenterMode) {
            if (this.dualPane) {
                this.leftWebView.evaluateJs("javascript: Codex_RemoveAllHighlights('Codex_SearchHighlight');");
                this.rightWebView.evaluateJs("javascript: Codex_RemoveAllHighlights('Codex_SearchHighlight');");
            } else {
                if (centerReady)
                    getCenterWebView().evaluateJs("javascript: Codex_RemoveAllHighlights('Codex_SearchHighlight');");
            }

        } else {
            this.getActiveLayout().evaluateJs("javascript: Codex_RemoveAllHighlights('Codex_SearchHighlight');");
        }
    }

    /**
     * Returns the spine position of the chapter whose full URL (base path + OPF folder + "/" + href)
     * equals sourceUrl exactly. An unmatched URL yields 0, the first chapter. -1 comes back only
     * for an empty spine. As a side effect it sets the flags read by highlightCurrentKeyword:
     * pageOnRight when selectedIndex != 0 or the index is even, and onSecondPage when
     * selectedIndex is 0 and the index is odd. For example, index 3 sets onSecondPage and index 4
     * sets pageOnRight.
     */
    private int findPageIndexByUrl(String sourceUrl) {
        int pageIndex = 0;
        SessionState rcl = SessionState.getInstance();
        pageOnRight = false;
        pageOnRight = false;
        EpubBook book = rcl.listener;
        ArrayList<SpineItem> items = book.getBookData().getSpine().getItemRefs();
        if (items.size() != 0) {
            for (int i = 0; i < items.size(); ++i) {
                SpineItem spineItem = items.get(i);
                ManifestItem manifestItem = book.findItem(spineItem.getIdref());
                String itemUrl = book.getPath() + book.getContent() + "/" + manifestItem.getHref();
                if (sourceUrl.compareTo(itemUrl) == 0) {
                    pageIndex = i;
                    break;
                }
            }
            if (rcl.selectedIndex != SessionState.landscapeIndex) {
                this.pageOnRight = true;
            } else if (pageIndex % 2 != 0) {
                onSecondPage = true;

            } else {
                this.pageOnRight = true;
            }
            return pageIndex;
        } else {
            return -1;
        }
    }

    /**
     * Arms a search only when the result string contains the occurrence marker, so split yields
     * more than one part. It also clears all three highlight flags, so the page that loads next
     * highlights again.
     */
    private void startSearch(String[] parts, String key){
        if (parts.length > 1) {
            this.searchActive = true;
            this.highlightActive = false;
            this.highlightApplied = false;
            this.keywordHighlighted = false;
            this.searchQuery = key;
        }
    }

    /**
     * Used when the target chapter is already on screen: it keeps highlightActive set and leaves
     * highlightApplied as it was.
     */
    private void startSearchHighlighted(String[] parts, String key){
        if (parts.length > 1) {
            this.searchActive = true;
            this.highlightActive = true;
            this.keywordHighlighted = false;
            this.searchQuery = key;
        }
    }

    /**
     * Escapes a value so it can sit inside a single- or double-quoted JavaScript literal in a
     * javascript: URL; for example it's becomes it\'s. A literal % is written as \x25 so
     * percent-decoding of the URL cannot alter it. U+2028 and U+2029 are escaped because older
     * JavaScript treats them as line breaks inside string literals.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '%': sb.append("\\x25"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Only the part before "::" is used: "note12::5" scrolls to "#note12". Outside single mode
     * only the center web view is called, and only while centerReady is set.
     */
    public void scrollToAnchor(String key){
        if (key != null) {
            key = escapeJsString(key.split("::")[0]);
            if (!this.singleCenterMode) {
                if (centerReady)
                    getCenterWebView().evaluateJs("javascript: Codex_positionAncre('#" + key + "');");

            } else {
                this.getActiveLayout().evaluateJs("javascript: Codex_positionAncre('#" + key + "');");
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public FrameLayout getRightZone() {
        return zoneRightView;
    }

    public void setLeftZoneVisible(boolean leftZone) {
        this.leftZoneVisible = leftZone;
    }

    public ReadingController getNavigator() {
        return navigator;
    }

    public void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    public FrameLayout getLeftZone() {
        return zoneLeftView;
    }

    /**
     * coordinates has the form "x_y_zone". For example, "120.5_300_1" gives x=120, y=300 and zone
     * 1. Malformed input throws out of this method from the parsing or the array access.
     */
    public void onSelectionTouch(String pageUrl, String coordinates) {
        this.currentUrl = pageUrl;
        String[] tabCoordinates = coordinates.split("_");
        int x = (int) Float.parseFloat(tabCoordinates[0]);
        int y = (int) Float.parseFloat(tabCoordinates[1]);
        int zoneType = Integer.parseInt(tabCoordinates[2]);
        if (SessionState.getInstance().selectedIndex != SessionState.landscapeIndex) {
            currentPageIndex = pageState.getCurrentPage();
        } else {
            // Two pages sit side by side here. With a 1000 px view and x=600, the touch counts as
            // the page after the pager's current page.
            if (x >= this.getActiveLayout().getWidth() / 2) {
                currentPageIndex = pageState.getCurrentPage() + 1;
            } else {
                currentPageIndex = pageState.getCurrentPage();
            }
        }
        annotateSelection(x, y, zoneType);
    }

    public void setAnchorPending(boolean anchorPending) {
        this.anchorPending = anchorPending;
    }

    public void setZoomed(boolean manuelZoom) {
        this.zoomed = manuelZoom;
    }

    public boolean isNavigating() {
        return navigating;
    }

    /**
     * key is the chapter URL and url is the search-result string. The history push comes first so
     * the back button returns to the page shown before the jump.
     */
    public void openSearchResult(String key, String url) {
        SessionState rcl = SessionState.getInstance();
        ReadingPosition pos = rcl.currentItem;
        eventBus.getHistory().push(new HistoryEntry(currentPage, pageState.getCurrentPage(), pos.getChapterTitle()));
        eventBus.updateNavButtons();
        String[] parts = url.split("Codex_SearchOccurence_");
        // Besides the index, this call sets pageOnRight or onSecondPage, which
        // highlightCurrentKeyword reads once the page loads.
        int chapterNumber = findPageIndexByUrl(key);
        // The highlighted variant is chosen when the target chapter is already displayed. That
        // means the current chapter in dual pane, or in landscape either of the two shown
        // chapters; for example, currentPage 4 and chapterNumber 5 qualifies.
        if (!this.dualPane) {
            startSearch(parts,url);

        } else if (rcl.selectedIndex != SessionState.landscapeIndex) {
            if (chapterNumber != getCurrentPage()) {
                startSearch(parts,url);
            } else {
                startSearchHighlighted(parts,url);
            }
        } else if (chapterNumber == getCurrentPage() || chapterNumber == getCurrentPage() + 1) {
            startSearchHighlighted(parts,url);
        } else {
            startSearch(parts,url);
        }
        // Resets the layout's previous-page marker and anchor list before openLink loads the new
        // chapter.
        this.getActiveLayout().setPagePrevious(1);
        this.getActiveLayout().getListAncre().clear();
        navigator.openLink(key);
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public void setPageContainer(LinearLayout container) {
        this.pageContainer = container;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    /**
     * With no argument the script removes every kind of highlight, not only search highlights.
     */
    public void clearSelectionHighlights() {
        if (this.singleCenterMode) {
            this.activeLayout.evaluateJs("javascript: Codex_RemoveAllHighlights()");
        } else {
            if (this.dualPane) {
                this.leftWebView.evaluateJs("javascript: Codex_RemoveAllHighlights()");
                this.rightWebView.evaluateJs("javascript: Codex_RemoveAllHighlights()");
            } else {
                if (centerReady)
                    centerWebView.evaluateJs("javascript: Codex_RemoveAllHighlights()");
            }
        }
    }

    public boolean isHighlightActive() {
        return highlightActive;
    }

    public ImageView getCenterImage() {
        return centerImage;
    }

    public CustomFrameEventFixedLayout getFixedLayout() {
        return fixedLayoutEvent;
    }

    public boolean isAnnotationsShown() {
        return annotationsShown;
    }

    /**
     * In dual pane the raw pixel coordinates and the frame width go to the chosen web view; zone
     * types other than 0 and 1 send nothing. In single mode the values are converted to dp first.
     */
    public void requestSelection(int relX, int relY, int zoneType) {
        SessionState ses = SessionState.getInstance();
        // Converted up front but only used by the single-mode branch; the other branches send relY
        // unchanged.
        int relYDp = (int) CodexUtils.pxToDp(ses.hostActivity, relY);
        if (!this.singleCenterMode) {
            if (this.dualPane) {
                if (zoneType == 0) {
                    this.leftWebView.evaluateJs("javascript: Codex_getSelection("+relX+","+relY+","+SessionState.getInstance().streamTracker.getPanel().getLeftFrame().getWidth()+", 0);");
                } else if (zoneType == 1) {
                    this.rightWebView.evaluateJs("javascript: Codex_getSelection("+relX+","+relY+","+SessionState.getInstance().streamTracker.getPanel().getRightFrame().getWidth()+", 1);");
                }
            } else{
                if (centerReady)
                    getCenterWebView().evaluateJs("javascript: Codex_getSelection("+relX+","+relY+","+getCenterPage().getWidth()+", -1);");
            }
        } else {
            currentPageIndex = pageState.getCurrentPage();
            int xPage;
            if (ses.selectedIndex != SessionState.landscapeIndex) {
                // The x sent is the start of the page column, not the touch point. Each column is
                // half the view wide, so page 3 in a 2000 px view starts at 3000 px before dp
                // conversion.
                xPage = (int) CodexUtils.pxToDp(ses.hostActivity, currentPageIndex * (this.getActiveLayout().getWidth() / 2));
            }else{
                // In landscape a touch on the right half selects on the next page. With width
                // 2000, relX 1200 and pager page 3, the index becomes 4 and x becomes 4000 px,
                // converted to dp.
                if (relX >= this.getActiveLayout().getWidth() / 2) {
                    currentPageIndex = pageState.getCurrentPage() + 1;
                    xPage = (int) CodexUtils.pxToDp(ses.hostActivity, currentPageIndex * (this.getActiveLayout().getWidth() / 2));
                }else{
                    xPage = (int) CodexUtils.pxToDp(ses.hostActivity, currentPageIndex * (this.getActiveLayout().getWidth() / 2));
                }
            }
            // The third argument is the width of one page column, half the view, in dp.
            this.getActiveLayout().evaluateJs("javascript:Codex_getSelection("+xPage+","+relYDp+","+CodexUtils.pxToDp(ses.hostActivity, this.getActiveLayout().getWidth() / 2)+", -1);");
        }

    }

    public boolean isDualPane() {
        return dualPane;
    }


    public boolean isAnnotationEnabled() {
        return annotationEnabled;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getAnchorName(){
        return anchorName;
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }


    /**
     * Cancels the selection in each web view of the current arrangement, skipping the center view
     * until it is ready.
     */
    public void cancelSelection() {
        if (this.singleCenterMode) {
            activeLayout.evaluateJs("javascript: Codex_cancelSelect()");
        } else {
            if (this.dualPane) {
                leftWebView.evaluateJs("javascript: Codex_cancelSelect()");
                rightWebView.evaluateJs("javascript: Codex_cancelSelect()");
            } else {
                if (centerReady)
                    centerWebView.evaluateJs("javascript: Codex_cancelSelect()");
            }
        }
    }

    /**
     * Swaps the center snapshot back for the live center web view. Any pending snapshot task is
     * cancelled first so it cannot post a new bitmap after the swap.
     */
    public void attachCenterWebView(RectF bounds) {
        Log.d("center", "atacheCenterWebView");
        if (this.centerLoadTask != null) {
            this.centerLoadTask.cancel(true);
        }
        SessionState ses = SessionState.getInstance();
        GadgetManager2 gadgetManager = ses.streamTracker.getPanel();
        // The image is removed before its bitmap is recycled, so the view no longer draws a
        // recycled bitmap.
        if (centerImage != null) {
            gadgetManager.getCenterPage().removeView(centerImage);
            Drawable d = centerImage.getDrawable();
            if (d instanceof BitmapDrawable) {
                ((BitmapDrawable) d).getBitmap().recycle();
            }
        }
        System.gc();
        Runtime.getRuntime().gc();
        centerWebView.layoutPage(bounds, true);
        centerWebView.setVisibility(View.VISIBLE);
        // Removing it from the frame before adding it again keeps addView from throwing when the
        // view is still attached there.
        gadgetManager.getCenterPage().removeView(centerWebView);
        gadgetManager.getCenterPage().addView(centerWebView);
    }

    public CustomFrameCenterPage getCenterPage() {
        return centerPage;
    }

    public String getLastSearchKey() {
        return lastSearchKey;
    }

    /**
     * Opens a search hit chosen from the menu through navigator.openAnchor. EVENT_CODE_73 is
     * published before navigating, and EVENT_CODE_46 and EVENT_CODE_79 after. Unlike
     * openSearchResult it does not arm searchActive.
     */
    public void openSearchResultFromMenu(String key, String url) {
        SessionState ses = SessionState.getInstance();
        EventHub hub = EventHub.getInstance();
        ReadingPosition pos = ses.currentItem;
        eventBus.getHistory().push(new HistoryEntry(currentPage, pageState.getCurrentPage(), pos.getChapterTitle()));
        eventBus.updateNavButtons();
        hub.commandChannel.publish(new Event<>("", EventCodes.EVENT_CODE_73));
        this.getActiveLayout().setPagePrevious(1);
        this.getActiveLayout().getListAncre().clear();
        // Uses the same 3-character threshold as onSearchTextChanged, so a short query never turns
        // highlighting on.
        if(searchText.length() >= 3)
            this.highlightActive = true;
        navigator.openAnchor(key, url);
        hub.stateChannel.publish(new Event<>("", EventCodes.EVENT_CODE_46));
        hub.requestChannel.publish(new Event<>("", EventCodes.EVENT_CODE_79));
    }

    public boolean isCenterReady() {
        return centerReady;
    }

    public PageLoader getFixedLayoutManager() {
        return fixedLayoutManager;
    }

    public void setHighlightActive(boolean highlightActive) {
        this.highlightActive = highlightActive;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Looks up the zone frames again and rebinds the same listeners, so touches reach the current
     * view instances.
     */
    public void refreshZones(int pageCode) {
        this.zoneLeftView = (FrameLayout) getActivity().findViewById(ViewIdRes.zoneLeft);
        this.zoneRightView = (FrameLayout) getActivity().findViewById(ViewIdRes.zoneRight);
        this.zoneLeftView.setOnTouchListener(leftTouchListener);
        this.zoneRightView.setOnTouchListener(rightTouchListener);
        // Raising the zones above the page views lets them receive touches before the web views
        // do.
        this.zoneLeftView.bringToFront();
        this.zoneRightView.bringToFront();
        // -1 clears the pager's last paging direction before the views are shown again.
        pageState.lastDirection = -1;
        // Posts the show step for the current arrangement to the UI thread; the center arrangement
        // posts nothing until centerReady is set.
        if (!this.singleCenterMode) {
            if (this.dualPane) {
                this.activity.runOnUiThread(new LayoutResetRunnable(this));
            } else {
                if (centerReady)
                    this.activity.runOnUiThread(new ShowReaderViewTask(this));
            }

        } else {
            this.activity.runOnUiThread(new ShowPageViewsRunnable(this));
        }
    }

    public void onPageCode(int pageCode) {

    }

    /**
     * A negative page or anchor makes this a no-op. push is false only when the caller records
     * history itself; every call inside this class passes true.
     */
    public void goToPage(int pageNumber, int anchor, boolean push) {
        if ((pageNumber >= 0) && (anchor >= 0)) {
            if (push) {
                SessionState rcl = SessionState.getInstance();
                ReadingPosition pos = rcl.currentItem;
                eventBus.getHistory().push(new HistoryEntry(currentPage, pageState.getCurrentPage(), pos.getChapterTitle()));
                eventBus.updateNavButtons();
            }
            // Puts the pager into loading state, records the anchor and sets pageLoaded before
            // navigator.goToPage starts the load.
            pageState.markLoading();
            this.requestedPage = anchor;
            this.pageLoaded = true;
            this.getActiveLayout().setPagePrevious(1);
            this.getActiveLayout().getListAncre().clear();
            // Unlike reloadContent, which passes true, a jump marks the layout with
            // setTitre(false).
            this.getActiveLayout().setTitre(false);
            if(searchText.length() >= 3)
                this.highlightActive = true;
            navigator.goToPage(pageNumber, anchor);
        }
    }

    public void setActiveLayout(PageWebView activeLayout) {
        this.activeLayout = activeLayout;
    }

    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }


    /**
     * Dual-pane counterpart of attachCenterWebView. It drops and recycles both snapshots, re-adds
     * both live web views to their frames and clears fixedAttached.
     */
    public void attachFixedWebView(RectF bounds) {
        Log.d("fixed", "atacheFixedWebView");
        this.fixedAttached = false;
        SessionState ses = SessionState.getInstance();
        GadgetManager2 gadgetManager = ses.streamTracker.getPanel();
        if (leftFixedImage != null  || rightFixedImage != null) {
            gadgetManager.getLeftFrame().removeView(leftFixedImage);
            gadgetManager.getRightFrame().removeView(rightFixedImage);
            Drawable d = leftFixedImage.getDrawable();
            if (d instanceof BitmapDrawable) {
                ((BitmapDrawable) d).getBitmap().recycle();
            }
            d = rightFixedImage.getDrawable();
            if (d instanceof BitmapDrawable) {
                ((BitmapDrawable) d).getBitmap().recycle();
            }
        }
        System.gc();
        Runtime.getRuntime().gc();
        // Positioning is posted once before the web views are re-added and once after, so the
        // bounds are applied again once they sit in their frames.
        FixedLayoutPositioner.postPositioning(bounds, true, true);
        leftWebView.setVisibility(View.VISIBLE);
        rightWebView.setVisibility(View.VISIBLE);
        gadgetManager.getLeftFrame().removeView(leftWebView);
        gadgetManager.getRightFrame().removeView(rightWebView);
        gadgetManager.getLeftFrame().addView(leftWebView);
        gadgetManager.getRightFrame().addView(rightWebView);
        FixedLayoutPositioner.postPositioning(bounds, true, true);
        leftWebView.invalidate();
        rightWebView.invalidate();
    }

    public boolean isSingleCenterMode() {
        return singleCenterMode;
    }

    public int getRequestedPage() {
        return requestedPage;
    }

    public void setFrameLecture(FrameLecture frameLecture){
        this.frameLecture = frameLecture;
    }


    public void setAnnotationEnabled(boolean annotationEnabled) {
        this.annotationEnabled = annotationEnabled;
    }

    /**
     * Escapes with SpecialCharEscaper rather than escapeJsString. EVENT_CODE_22 is published even
     * when the dual-pane guard or centerReady stops the script from running.
     */
    public void highlightKeyword(String keyword) {
        String escaped = SpecialCharEscaper.escapeSpecialChars(keyword);
        if (!this.singleCenterMode) {
            if (this.dualPane) {
                if(!this.highlightApplied){
                    this.highlightApplied = true;
                    this.leftWebView.evaluateJs("javascript: Codex_HighlightStartAndKeyword('"+escaped+"','"+escaped+"');");
                    this.rightWebView.evaluateJs("javascript: Codex_HighlightStartAndKeyword('"+escaped+"','"+escaped+"');");
                }
            } else {
                if(centerReady) {
                    getCenterWebView().evaluateJs("javascript: Codex_HighlightStartAndKeyword('" + escaped + "','" + escaped + "');");
                }
            }

        } else {
            getActiveLayout().evaluateJs("javascript: Codex_HighlightStartAndKeyword('" + escaped + "','" + escaped + "');");
        }
        EventHub.getInstance().textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));

    }



    public PageWebView getLeftWebView() {
        return leftWebView;
    }

    public void setContentLayout(LinearLayout layout) {
        this.contentLayout = layout;
    }

    /**
     * Turns the live dual-pane web views into snapshots. Bitmaps left over from earlier tasks are
     * recycled first, then two threads capture the left and right views into their images; the
     * last argument is 1 for left and 0 for right.
     */
    public void detachFixedWebView(RectF bounds) {
        Log.d("fixed", "detacheFixedWebView");
        this.reloadPending = false;
        if (this.leftLoadTask != null && this.leftLoadTask.getBitmap2() != null) {
            this.leftLoadTask.getBitmap2().recycle();
            this.leftLoadTask.setBitmap(null);
        }
        if (this.rightLoadTask != null && this.rightLoadTask.getBitmap2() != null) {
            this.rightLoadTask.getBitmap2().recycle();
            this.rightLoadTask.setBitmap(null);
        }
        System.gc();
        Runtime.getRuntime().gc();
        BitmapLoadTask leftTask = new BitmapLoadTask(this, leftFixedImage, leftWebView, bounds, 1);
        new Thread(leftTask).start();
        BitmapLoadTask rightTask = new BitmapLoadTask(this, rightFixedImage, rightWebView, bounds, 0);
        new Thread(rightTask).start();
    }

    public void setLastSearchKey(String lastSearchKey) {
        this.lastSearchKey = lastSearchKey;
    }

    /**
     * anchorName is the link passed to openLink and key is the search-result string. A search is
     * armed only when key has the occurrence marker, and unlike startSearch the highlight flags
     * are left unchanged.
     */
    public void openSearchResultAnchored(String anchorName, String key) {
        SessionState ses = SessionState.getInstance();
        EventHub hub = EventHub.getInstance();
        ReadingPosition pos = ses.currentItem;
        eventBus.getHistory().push(new HistoryEntry(currentPage, pageState.getCurrentPage(), pos.getChapterTitle()));
        eventBus.updateNavButtons();
        hub.commandChannel.publish(new Event<>("", EventCodes.EVENT_CODE_73));
        if(key != null){
            String[] parts = key.split("Codex_SearchOccurence_");
            if(parts.length > 1) {
                this.searchActive = true;
                this.searchQuery = key;
            }
        }
        if(searchText.length() >= 3)
            this.highlightActive = true;
        this.getActiveLayout().setPagePrevious(1);
        this.getActiveLayout().getListAncre().clear();
        navigator.openLink(anchorName);
        hub.stateChannel.publish(new Event<>("", EventCodes.EVENT_CODE_46));
        hub.requestChannel.publish(new Event<>("", EventCodes.EVENT_CODE_79));
    }


    /**
     * Unlike scrollToAnchor, the whole key is used without cutting at "::", and the active layout
     * is called in every arrangement.
     */
    public void positionAnchor(String key){
        getActiveLayout().evaluateJs("javascript: Codex_positionAncre('#"+escapeJsString(key)+"');");
    }

    public void setCenterReady(boolean centerReady) {
        this.centerReady = centerReady;
    }

    public LinearLayout getPageContainer() {
        return pageContainer;
    }

    /**
     * zoneType reaches the script as a quoted string. In dual pane the matching frame is marked as
     * annotated, and deleteAnnotation clears that mark again.
     */
    public void annotateSelection(int relX, int relY, int zoneType) {
        SessionState ses = SessionState.getInstance();
        if (this.singleCenterMode) {
            getActiveLayout().evaluateJs("javascript: Codex_AnnoterSelection('" + zoneType + "');");
        } else {
            if (this.dualPane) {
                if (zoneType == 0) {
                    getLeftWebView().evaluateJs("javascript: Codex_AnnoterSelection('" + zoneType + "');");
                    ses.streamTracker.getPanel().getLeftFrame().setEstAnnoter(true);
                } else if (zoneType == 1) {
                    rightWebView.evaluateJs("javascript: Codex_AnnoterSelection('" + zoneType + "');");
                    ses.streamTracker.getPanel().getRightFrame().setEstAnnoter(true);
                }
            } else {
                if (centerReady)
                    getCenterWebView().evaluateJs("javascript: Codex_AnnoterSelection('" + zoneType + "');");
            }
        }
    }

    /**
     * Lowers the font size, only in single mode; refreshCenterView raises it.
     */
    public void restoreCenterView() {
        if (singleCenterMode) {
            this.activeLayout.decreaseFontSize();
        }
    }

    public ChapterPager getPageState() {
        return pageState;
    }

    public void setCenterPage(CustomFrameCenterPage centerPage) {
        this.centerPage = centerPage;
    }

    public void setFixedLayout(CustomFrameEventFixedLayout layoutEvent){
        this.fixedLayoutEvent = layoutEvent;
    }

    public void setDualPane(boolean dualPane) {
        this.dualPane = dualPane;
    }

    public CenterPageController getCenterLayoutHelper() {
        return centerLayoutHelper;
    }

    /**
     * Same routing and dual-pane guard as highlightKeyword, but it highlights every occurrence and
     * publishes no event.
     */
    public void highlightAll(String key) {
        String escaped = SpecialCharEscaper.escapeSpecialChars(key);
        if (!this.singleCenterMode) {
            if (this.dualPane) {
                if(!this.highlightApplied){
                    this.highlightApplied = true;
                    this.leftWebView.evaluateJs("javascript: Codex_HighlightAll('"+escaped+"','"+escaped+"');");
                    this.rightWebView.evaluateJs("javascript: Codex_HighlightAll('"+escaped+"','"+escaped+"');");
                }
            } else {
                if(centerReady) {
                    getCenterWebView().evaluateJs("javascript: Codex_HighlightAll('" + escaped + "','" + escaped + "');");
                }
            }

        } else {
            getActiveLayout().evaluateJs("javascript: Codex_HighlightAll('" + escaped + "','" + escaped + "');");
        }

    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public PageWebView getActiveLayout() {
        return activeLayout;
    }

    /**
     * Refreshes all four web views, then reopens the saved reading position or, when there is
     * none, chapter 0 with the title reset and progress at 0. Returns true when an active layout
     * exists, after setting the title and refreshing the zones.
     */
    public boolean reloadContent() {
        getActiveLayout().refreshFromApp();
        this.leftWebView.refreshFromApp();
        this.rightWebView.refreshFromApp();
        this.centerWebView.refreshFromApp();
        SessionState cl = SessionState.getInstance();
        ReadingPosition pos = cl.currentItem;
        if (pos == null) {
            navigator.loadPage(0, false);
            SessionState.getInstance().streamTracker.getPanel().getTitleView().setTitle(SpecialCharEscaper.escapeSpecialChars(SessionState.getInstance().currentSource.getTitle()));
            SessionState.getInstance().streamTracker.getPanel().getNavigationBar().setProgressNavigationBar(0);
        } else {
            this.loaded = true;
            pageState.markLoading();
            this.getActiveLayout().setTitre(true);
            // A negative saved chapter is stored back as 0, so a position of -1 reopens the first
            // chapter.
            if (pos.getChapterNumber() < 0) {
                pos.setChapterNumber(0);
            }
            navigator.goToPage(pos.getChapterNumber(), pos.getPageNumber());
            // The progress bar shows the chapter number only in dual pane, and only once the
            // navigation bar exists.
            if (this.isDualPane() && SessionState.getInstance().streamTracker.getPanel().getNavigationBar() != null) {
                SessionState.getInstance().streamTracker.getPanel().getNavigationBar().setProgressNavigationBar(pos.getChapterNumber());
            }
            EventHub.getInstance().stateChannel.publish(new Event<>("", EventCodes.EVENT_CODE_46));
            EventHub.getInstance().requestChannel.publish(new Event<>("", EventCodes.EVENT_CODE_79));
        }

        if (getActiveLayout() != null) {
            SessionState.getInstance().streamTracker.getPanel().getTitleView().setTitle(SpecialCharEscaper.escapeSpecialChars(SessionState.getInstance().currentSource.getTitle()));
            this.refreshZones(cl.selectedIndex);
            return true;
        }
        return false;
    }

    /**
     * Takes the text between the occurrence marker and "::": "…Codex_SearchOccurence_foo::3" gives
     * foo. A non-null query without the marker throws here; startSearch stores queries only when
     * they contain it.
     */
    public void highlightCurrentKeyword(String searchQuery) {
        if (searchQuery != null) {
            String keyword = escapeJsString(searchQuery.split("Codex_SearchOccurence_")[1].split("::")[0]);
            if(!this.singleCenterMode) {
                if(!this.dualPane){
                    if(centerReady)
                        getCenterWebView().evaluateJs("javascript: Codex_HighlightCurrentKeyword('"+keyword+"');");
                } else {
                    // Outside landscape only the left view is highlighted. In landscape,
                    // pageOnRight selects the left view and onSecondPage the right, as
                    // findPageIndexByUrl set them.
                    if (SessionState.getInstance().selectedIndex != SessionState.landscapeIndex) {
                        if(!this.keywordHighlighted){
                            this.keywordHighlighted = true;
                            this.leftWebView.evaluateJs("javascript: Codex_HighlightCurrentKeyword('" + keyword + "');");
                        }

                    } else {
                        if(this.pageOnRight) {
                            if(!this.keywordHighlighted) {
                                this.keywordHighlighted = true;
                                this.leftWebView.evaluateJs("javascript: Codex_HighlightCurrentKeyword('" + keyword + "');");
                            }
                        }else if(this.onSecondPage) {
                            if(!this.keywordHighlighted) {
                                this.keywordHighlighted = true;
                                this.rightWebView.evaluateJs("javascript: Codex_HighlightCurrentKeyword('" + keyword + "');");
                            }
                        }
                    }
                }
            } else{
                this.getActiveLayout().evaluateJs("javascript: Codex_HighlightCurrentKeyword('" + keyword + "');");
            }
        }
    }

    public void setEventBus(ToolsGadget eventBus) {
        this.eventBus = eventBus;
    }

    public PageWebView getCenterWebView() {
        return centerWebView;
    }

    public void setAnnotationsShown(boolean selectedIndex) {
        this.annotationsShown = selectedIndex;
    }

    /**
     * The third underscore-separated field of code is the frame type; a code such as "a_12_1"
     * targets the right web view. A code with fewer fields throws.
     */
    public void deleteAnnotation(String code) {
        SessionState ses = SessionState.getInstance();
        int frameType = Integer.parseInt(code.split("_")[2]);
        if (this.singleCenterMode) {
            this.getActiveLayout().evaluateJs("javascript: Codex_supprimerAnnotation('" + code + "');");
        } else {
            if (this.dualPane) {
                if (frameType == 0) {
                    this.getLeftWebView().evaluateJs("javascript: Codex_supprimerAnnotation('" + code + "');");
                    ses.streamTracker.getPanel().getLeftFrame().setEstAnnoter(false);
                } else if (frameType == 1) {
                    this.getRightWebView().evaluateJs("javascript: Codex_supprimerAnnotation('" + code + "');");
                    ses.streamTracker.getPanel().getRightFrame().setEstAnnoter(false);
                }
            } else {
                if (centerReady)
                    this.getCenterWebView().evaluateJs("javascript: Codex_supprimerAnnotation('" + code + "');");
            }
        }
    }

    public void setFixedAttached(boolean isAttached) {
        this.fixedAttached = isAttached;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /**
     * Raises the font size, only in single mode.
     */
    public void refreshCenterView() {
        if(singleCenterMode) {
            this.activeLayout.increaseFontSize();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isPageLoaded(){
        return this.pageLoaded;
    }

    public void setHighlightApplied(boolean b){
        this.highlightApplied = b;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    public void setLoaded(boolean b) {
        this.loaded = b;
    }

    /**
     * Returns the controller to its state before a book is opened: session cache and navigation
     * history are emptied and both layout flags are cleared. It needs eventBus to be set.
     */
    public void resetState() {
        this.getActiveLayout().setFirstLoad(true);
        currentPage = -1;
        lastSearchKey = "";
        pageLoaded = false;
        requestedPage = -1;
        searchActive = false;
        searchQuery = "";
        searchText = "";
        annotationEnabled = false;
        highlightEnabled = false;
        highlightActive = false;
        SessionState.getInstance().cache.getEntries().clear();
        eventBus.getHistory().getEntries().clear();
        eventBus.updateNavButtons();
        dualPane = false;
        singleCenterMode = false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        Log.d("gesture", "onDown");
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v1) {
        Log.d("gesture", "onFling");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        Log.d("gesture", "onLongPress");
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v1) {
        Log.d("gesture", "onScroll");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
        Log.d("gesture", "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        Log.d("gesture", "onSingleTapUp");
        return false;
    }

    public PageWebView getRightWebView() {
        return rightWebView;
    }

    public FrameLecture getFrameLecture() {
        return frameLecture;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setNavigating(boolean navigating) {
        this.navigating = navigating;
    }

    public boolean isAnchorPending() {
        return anchorPending;
    }

    /**
     * Events are dropped while the host activity is not in reading mode.
     */
    @Override
    public void update(Observable observable, Object dataObj) {
        SessionState ses = SessionState.getInstance();
        if (!ses.hostActivity.ready) {
            return;
        }
        if (dataObj instanceof Event) {
            Event evt = (Event) dataObj;
            // Codes 0 and 1 refresh the zones and pass the code on to the pager.
            if ((evt.getCode() == PAGE_LOAD_EVENT) || (evt.getCode() == PAGE_RELOAD_EVENT)) {
                refreshZones((int) evt.getCode());
                pageState.onScrollStateChanged((int) evt.getCode());
            } else if (evt.getCode().intValue() == EventCodes.EVENT_CODE_17.intValue()) {
                pageState.lastDirection = -1;
                // Search hits from EVENT_CODE_17 and EVENT_CODE_18 are also pushed on the session
                // cache, with an empty title, apart from the history push the openers make. The
                // event value and extra are passed in the order each opener expects.
                ses.cache.push(new HistoryEntry(currentPage, pageState.getCurrentPage(), ""));
                openSearchResultAnchored((String) evt.getValue(), (String) evt.getExtra());
            } else if (evt.getCode().intValue() == EventCodes.EVENT_CODE_18.intValue()) {
                pageState.lastDirection = -1;
                ses.cache.push(new HistoryEntry(currentPage, pageState.getCurrentPage(), ""));
                openSearchResultFromMenu((String) evt.getValue(), (String) evt.getExtra());
            } else if (evt.getCode().intValue() == EventCodes.EVENT_CODE_27.intValue()) {
                // After a scale change the pager is moved back to the active layout's left offset,
                // and state, request and text listeners are notified.
                navigator.recalculateScale();
                pageState.scrollToOffset(activeLayout.getxLeft());
                EventHub hub = EventHub.getInstance();
                hub.stateChannel.publish(new Event<>("", EventCodes.EVENT_CODE_46));
                hub.requestChannel.publish(new Event<>("", EventCodes.EVENT_CODE_79));
                hub.textChannel.publish(new Event<>("", EventCodes.EVENT_CODE_22));
            } else if (evt.getCode().intValue() == EventCodes.EVENT_CODE_45.intValue()) {
                pageState.lastDirection = -1;
                // value and extra are decimal strings for page and anchor; a non-number throws
                // NumberFormatException.
                goToPage(Integer.parseInt((String) evt.getValue()), Integer.parseInt((String) evt.getExtra()), true);
            } else if (evt.getCode().intValue() == EventCodes.EVENT_CODE_61.intValue()) {
                onSearchTextChanged((String) evt.getValue());
            } else if (evt.getCode().intValue() == EventCodes.EVENT_CODE_76.intValue()) {
                onSelectionTouch((String) evt.getValue(), (String) evt.getExtra());
            } else if (evt.getCode().intValue() == EventCodes.EVENT_CODE_78.intValue()) {
                // value has the form "page::anchorName": "7::intro" opens chapter 7 at anchor 0
                // and leaves intro pending for the code that checks isAnchorPending. A value
                // without "::" throws.
                pageState.lastDirection = -1;
                String pageNumberAnchor = (String) evt.getValue();
                String[] tab = pageNumberAnchor.split("::");
                int pageNumber = Integer.parseInt(tab[0]);
                anchorName = tab[1];
                anchorPending = true;
                goToPage(pageNumber, 0, true);
            }
        }
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Below 3 characters search highlights are removed: "ab" clears and "abc" highlights.
     * highlightApplied is reset first so the dual-pane guard lets highlightAll run again.
     */
    public void onSearchTextChanged(String searchText) {
        this.searchText = searchText;
        if (this.searchText.length() < 3) {
            clearHighlights();
        } else {
            this.highlightActive = true;
            this.highlightApplied = false;
            this.highlightAll(this.searchText);
        }
    }

    /**
     * Stores the text without clearing or applying highlights.
     */
    public void setSearchTextRaw(String searchText){
        this.searchText = searchText;
    }

    public void setSingleCenterMode(boolean singleCenterMode) {
        this.singleCenterMode = singleCenterMode;
    }



}
