/*
 * A WebView that shows one book page. loadPage reads the page HTML from a file, decrypted with the
 * session payload when asked, or from the app assets. It then inserts style and script tags before
 * </head> and </body> according to the lecture controller's mode, and posts the load to the UI
 * thread. The title lookups find which table-of-contents entry the page belongs to, first through
 * anchors registered with addAnchor and then by matching spine items to manifest hrefs, and they
 * cache the answer until setTitre(false); refreshFromApp must run before them, since they read the
 * nav points, spine and manifest it copies. Touch handling records the press point that
 * handleTouchAt sends for selection, layoutPage scales the page's viewport to fit a rectangle, and
 * font-size changes go to the reading position, the shared preferences and the WebView settings
 * together.
 */
package fr.cynenex.codex.gadgets.lecture.dynamiqueLayout;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.Vector2D;
import fr.cynenex.codex.config.Cipher;
import fr.cynenex.codex.epub.Manifest;
import fr.cynenex.codex.epub.ManifestItem;
import fr.cynenex.codex.epub.NavPoint;
import fr.cynenex.codex.epub.Spine;
import fr.cynenex.codex.epub.SpineItem;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.signet.ImageSignetsFlipperGadget;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.ReadingPosition;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The view is its own touch listener, so onTouch sees each event first, and returning true there
 * keeps that event from the WebView's own handling.
 */
public class PageWebView extends WebView implements View.OnTouchListener, View.OnLongClickListener {
    public static String separator = "::";
    public double scale;
    public double baseScale;
    public double topRatio;
    public double leftRatio;
    public double heightRatio;
    public double widthRatio;
    /**
     * Working copy of the current page's HTML: loadPage empties it, fills it from readPage, then
     * injectBeforeTag edits it in place before the load is posted.
     */
    StringBuffer pageHtml;
    Pattern clipPathPattern = Pattern.compile("(\\sclip-path\\s*=\\s*[\"'].*?[\"'])|(<clipPath.*?</clipPath>)", Pattern.DOTALL);
    /**
     * Page size used by layoutPage's fit; starts as (landscapeWidth, portraitWidth) and is
     * replaced by readViewport when a page outside single-center mode declares a numeric width and
     * height.
     */
    private Vector2D viewport;
    private String anchor;
    private String url;
    /**
     * Fragment names added by addAnchor; findChapterEntry compares them with the part after '#' in
     * each table-of-contents src. This class only adds to the list, and getListAncre hands out the
     * same list.
     */
    private ArrayList<String> anchorList = new ArrayList<String>();
    private String chapterTitle = "";
    /**
     * Once true, both title lookups return the cached chapterTitle without searching;
     * setTitre(false) turns the search back on.
     */
    private boolean titleSet = false;
    private boolean loaded = false;
    private Activity activity;
    private String baseUrl;
    /**
     * Shared scratch value for the two finders: findChapterEntry and findEntryByPage both reset it
     * before searching and return it.
     */
    private String result = "";
    /**
     * Filled by refreshFromApp, together with sectionList and chapterIndex; the title lookups
     * dereference all three, so they stay null until that call has found a session listener.
     */
    private ArrayList<NavPoint> entries;
    private boolean loading = false;
    private boolean scrolling = false;

    /**
     * Last entry matched or examined by the finders; findEntryByPage overwrites it on every loop
     * step, not only on a match.
     */
    private NavPoint currentEntry;
    private SpineItem currentLocation;
    private ManifestItem targetPath;
    private int entryCount;
    /**
     * findChapterEntry and findEntryByPage map a spine index to its item here, then the item's
     * idref to a manifest item whose href is compared with the nav point srcs.
     */
    private Spine sectionList;
    private Manifest chapterIndex;


    /**
     * Position of the last ACTION_DOWN recorded in single-center mode, in view coordinates;
     * handleTouchAt builds its selection request from these.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Double-press state for the scrolling or touch-locked path of onTouch: lastTouchTime holds
     * the arming press in milliseconds, and longPressArmed says a press is waiting for a second
     * one.
     */
    private double lastTouchTime;
    private boolean longPressArmed;


    /**
     * HTML fragments built once in the constructor from the gadget root URL; loadPage inserts one
     * head fragment before </head> and one script fragment before </body>, picked by the lecture
     * mode.
     */
    private String fixedLayoutHead;
    private String commonScripts;
    private String rangyScripts;
    private String fixedCenteredHead;
    private String headHtml;
    private String bodyScripts;

    private float offsetWidth;
    private ByteArrayOutputStream buffer;
    /**
     * Stays -1 until setLeftRight is called; this class only stores and returns it.
     */
    private int leftRight = -1;
    private int xLeft;
    private int pageNumber;



    private boolean touchLocked = false;
    private boolean swallowNextTouch = false;

    private boolean click;

    public PageWebView(Activity activity) {
        super(activity);
        this.setBackgroundColor(Color.TRANSPARENT);

        this.activity = activity;
        SessionState sessionState = SessionState.getInstance();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Resource strings choose where the gadget CSS and scripts come from: when the assets flag
        // reads "true" the root is base_url plus the gadgets path, otherwise a file URL in the app
        // data directory built from the session label.
        boolean assets = (activity.getString(StringRes.assets).compareTo("true") == 0);
        String gadgets = activity.getString(StringRes.url_Gadgets);
        String base = activity.getString(StringRes.base_url);
        String root = "file:///data/data/" + sessionState.label + gadgets;
        if (assets) root = base + gadgets;


        // Head for single-center mode: a viewport meta, then the column style from buildStyle
        // placed after the base CSS and before the theme CSS, then the jQuery and reader scripts.
        headHtml = "<meta name='viewport' content='target-densityDpi=medium-dpi, user-scalable = yes' /> " + "<link href='" + root + "/jquery/jquery-ui-1.8.21.custom.css' rel='stylesheet' type='text/css'/>" + " <link href='" + root + "/Consultation/codex.css' rel='stylesheet' type='text/css'/> " + buildStyle() + "<link href='" + root + "/Consultation/codex.theme.css' rel='stylesheet' type='text/css'/> " + "<script type='text/javascript' src='" + root + "/jquery/jquery.min.js'></script> " + "<script type='text/javascript' src='" + root + "/jquery/jquery.mobile-events.js'></script> " + "<script type='text/javascript' src='" + root + "/jquery/jquery-ui.custom.min.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/jquerypp.custom.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/mootools-core-1.6.0.js'></script> " + "<script type='text/javascript' src='" + root + "/codex.param.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/scriptsCodex_recherche.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/scriptsCodex_annotations.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/scriptsCodex.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/scriptsCodex_zoom.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/jquery.viewport/jquery.viewport.hack4d.js'></script> " + "";

        // Body fragment for single-center mode: the placeholder divs from emptyPagesHtml come
        // ahead of the selection scripts.
        bodyScripts = emptyPagesHtml() + "<script type='text/javascript' src='" + root + "/Consultation/rangy/rangy-core.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/rangy/rangy-cssclassapplier-svg.hack4d.js'></script> " + "<script type='text/javascript' src='" + root + "/commonScripts.js'></script>";

        // Head for dual-pane fixed pages, with its own device-width viewport meta and no
        // buildStyle columns.
        fixedLayoutHead = "<link href='" + root + "/jquery/jquery-ui-1.8.21.custom.css' rel='stylesheet' type='text/css'/> " + "<link href='" + root + "/Consultation/codex_fixed_layout.css' rel='stylesheet' type='text/css'/> " + "<link href='" + root + "/Consultation/codex-fixed.theme.css' rel='stylesheet' type='text/css'/> " + "<meta name='viewport' content='user-scalable=yes, initial-scale = -100, maximum-scale = 100, width=device-width' /> " + "<script type='text/javascript' src='" + root + "/jquery/jquery.min.js'></script> " + "<script type='text/javascript' src='" + root + "/jquery/jquery-ui.custom.min.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/jquerypp.custom.js'></script> " + "<script type='text/javascript' src='" + root + "/jquery/jquery.mobile-events.js'></script> " + "<script type='text/javascript' src='" + root + "/codex.param.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/scriptsCodex_recherche.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/scriptsCodex_annotations.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/scriptsCodex.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/jquery.viewport/jquery.viewport.hack4d.js'></script> " + "";


        rangyScripts = "<script type='text/javascript' src='" + root + "/Consultation/rangy/rangy-core.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/rangy/rangy-cssclassapplier-svg.hack4d.js'></script> " + "<script type='text/javascript' src='" + root + "/commonScripts.js'></script>";


        // Head for a centered fixed page; the zoom script is added only when the zoomJS resource
        // reads "true", and the viewport script follows in both cases.
        this.fixedCenteredHead = "<link href='" + root + "/jquery/jquery-ui-1.8.21.custom.css' rel='stylesheet' type='text/css'/> " + "<link href='" + root + "/Consultation/codex-fixedcentered.css' rel='stylesheet' type='text/css'/> " + "<script type='text/javascript' src='" + root + "/codex.param.js'></script> " + "<script type='text/javascript' src='" + root + "/jquery/jquery.min.js'></script> " + "<script type='text/javascript' src='" + root + "/jquery/jquery.mobile-events.js'></script> " + "<script type='text/javascript' src='" + root + "/jquery/jquery-ui.custom.min.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/jquerypp.custom.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/scriptsCodex_recherche.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/scriptsCodex_annotations.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/scriptsCodex.js'></script> ";

        if (activity.getString(StringRes.zoomJS).compareTo("true") == 0) {
            fixedCenteredHead += "<script type='text/javascript' src='" + root + "/Consultation/scriptsCodex_zoom.js'></script> ";
        }

        fixedCenteredHead += "<script type='text/javascript' src='" + root + "/Consultation/jquery.viewport/jquery.viewport.hack4d.js'></script> ";


        commonScripts = "<script type='text/javascript' src='" + root + "/Consultation/rangy/rangy-core.js'></script> " + "<script type='text/javascript' src='" + root + "/Consultation/rangy/rangy-cssclassapplier-svg.hack4d.js'></script> " + "<script type='text/javascript' src='" + root + "/commonScripts.js'></script>";


        buffer = new ByteArrayOutputStream();
        pageHtml = new StringBuffer();

        // A stored reading position for the current publication sets the default font size before
        // any page loads; without one the WebView default stays.
        ReadingPosition readingPosition = DaoManager.getInstance().getReadingPositionDao().getByPublication(sessionState.currentSource);

        if (readingPosition != null) {
            int fontSize = readingPosition.getFontSize();
            getSettings().setDefaultFontSize(fontSize);
        }


        // Order matters: setOnLongClickListener marks the view long-clickable, so
        // setLongClickable(false) has to come after it to leave the flag off.
        this.setOnTouchListener(PageWebView.this);
        this.setOnLongClickListener(this);
        setLongClickable(false);
        setHapticFeedbackEnabled(false);
        this.viewport = new Vector2D(PageState.landscapeWidth, PageState.portraitWidth);
    }

    @Override
    public boolean onLongClick(View v) {
        handleTouchAt();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // While scrolling or touch-locked, each press nudges the scroll: it clears any horizontal
        // offset, moves one pixel down and back, and reports both moves through onScrollChanged,
        // ending at the starting vertical position.
        if (this.scrolling || this.touchLocked) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.onScrollChanged(this.getScrollX(), this.getScrollY(), this.getScrollX(), this.getScrollY());
                int scroll = this.getScrollY();
                if (this.getScrollX() > 0) {
                    this.setScrollX(0);
                }


                this.scrollTo(this.getScrollX(), this.getScrollY() + 1);
                this.scrollTo(this.getScrollX(), scroll);
                this.onScrollChanged(this.getScrollX(), this.getScrollY() + 1, this.getScrollX(), this.getScrollY() + 1);
                this.onScrollChanged(this.getScrollX(), scroll, this.getScrollX(), scroll);
            }
            // A second press within 1000 ms of the arming press is consumed. Example: presses at
            // 0, 600 and 2000 ms arm, get swallowed, then arm again; a second press at 1500 ms
            // would only disarm and pass through, without starting a new window.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (this.longPressArmed) {
                    this.longPressArmed = false;
                    double now = System.currentTimeMillis();
                    if (now - this.lastTouchTime < 1000) {
                        return true;
                    }

                } else {
                    this.lastTouchTime = (double) System.currentTimeMillis();
                    this.longPressArmed = true;
                }

            }
            return false;
        }
        SessionState sessionState = SessionState.getInstance();
        GadgetManager2 gadgetManager = sessionState.streamTracker.getPanel();
        LectureController lectureController = gadgetManager.getLectureController();

        // Outside single-center mode every event goes to the WebView unchanged.
        if (lectureController.isSingleCenterMode()) {
            // swallowNextTouch consumes exactly one event of any kind, then normal handling
            // resumes.
            if (this.swallowNextTouch) {
                this.swallowNextTouch = false;
                return true;
            }
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are consumed so the WebView does not drag or scroll the page in this
                    // mode; presses and releases still reach it once the press point is recorded.
                    return true;
            }
        }

        return false;
    }

    /**
     * WebView loads have to run on the UI thread, so the arguments go to an HtmlLoadTask run
     * through the activity, which works whichever thread loadPage is on.
     */
    private void loadOnUiThread(final String view, final String mime_type, final String ecodage, final String historique) {
        activity.runOnUiThread(new HtmlLoadTask(this, view, mime_type, ecodage, historique));
    }

    /**
     * Writes the resolved title onto the session's current reading position and persists it;
     * currentItem is dereferenced without a null check, so it must be set.
     */
    private void saveLastPosition(String chapterTitle) {
        SessionState sessionState = SessionState.getInstance();
        ReadingPosition readingPosition = sessionState.currentItem;
        readingPosition.setChapterTitle(chapterTitle);
        DaoManager.getInstance().getReadingPositionDao().update(readingPosition);
    }

    /**
     * Null entries are ignored; otherwise the entry's src goes to the summary helper's
     * activateNode.
     */
    private void markVisited(NavPoint navPoint) {
        if (navPoint != null) {
            final SessionState session = SessionState.getInstance();
            final GadgetManager2 gadgets = session.streamTracker.getPanel();
            gadgets.getSummaryHelper().activateNode(navPoint.getSrc());
        }
    }

    /**
     * One #first-div and three #empty-div placeholders; buildStyle makes first-div 1x1 and each
     * empty-div as tall as a column, and the font-size scripts measure #first-div's left offset.
     */
    private String emptyPagesHtml() {
        String empty = "<div id='first-div'></div>" + "<div id='empty-div'></div>" + "<div id='empty-div'></div>" + "<div id='empty-div'></div>";
        return empty;
    }

    /**
     * Inserts ajout before the first occurrence of next, matched case-sensitively; the loop only
     * checks that some occurrence exists. An empty buffer or a missing tag leaves pageHtml
     * unchanged. Example: in "<html><head></head>…" with next "</head>", ajout goes in at index
     * 12.
     */
    private void injectBeforeTag(String ajout, String next) {
        if (pageHtml.length() == 0) {
            pageHtml.append("");
        } else {
            int last = -1;
            while (true) {
                int headIndex = pageHtml.indexOf(next, last + 1);
                if (headIndex == -1) {
                    break;
                } else {
                    last = (headIndex + next.length());
                }
            }
            if (last == -1) {
                pageHtml.append("");
            } else {
                pageHtml.insert(pageHtml.indexOf(next), ajout);
            }
        }
    }

    /**
     * Returns the id of the table-of-contents entry for the page, or "" when none is found.
     * Entries are scanned from last to first, so candidates.get(0) is the latest match in table
     * order. Both callers pass the entries field as entrees, so its size matches the list actually
     * scanned.
     */
    private String findChapterEntry(ArrayList<NavPoint> entrees, int i) {
        result = "";
        entryCount = entrees.size();


        ArrayList<NavPoint> candidates = new ArrayList<NavPoint>();
        for (int x = (entryCount - 1); x >= 0; x--) {
            NavPoint entry = entries.get(x);
            String src = entry.getSrc();
            if (src != null) {
                // Only srcs with a non-empty fragment qualify: "ch1.xhtml#s2" splits into two
                // parts and matches anchor "s2", while "ch1.xhtml#" splits into one because split
                // drops trailing empty strings. A repeated anchor adds the same entry more than
                // once.
                String split[] = src.split("#");
                if (split.length > 1) {
                    for (String anchorEntry : anchorList) {
                        if (split[1].compareTo(anchorEntry) == 0) {
                            candidates.add(entry);
                        }
                    }

                }
            }
        }
        if (candidates.size() == 0) {
            // result is still "" here, so the fallback turns on i alone. With i >= 0 the src must
            // equal the href of spine item i exactly, fragment included, so "ch1.xhtml#s2" does
            // not match "ch1.xhtml"; with i < 0 it returns "".
            if (result.compareTo("") == 0 && i >= 0) {
                currentLocation = sectionList.getItemRefs().get(i);
                targetPath = chapterIndex.findItemById(currentLocation.getIdref());
                for (int x = (entryCount - 1); x >= 0; x--) {
                    NavPoint entry = entries.get(x);
                    if (entry.getSrc() != null) {
                        if (entry.getSrc().compareTo(targetPath.getHref()) == 0) {
                            candidates.add(entry);
                        }
                    }
                }
                if (candidates.size() != 0) {
                    currentEntry = candidates.get(0);
                    result = currentEntry.getId();
                    markVisited(currentEntry);
                }
            } else return result;
        } else {
            currentEntry = candidates.get(0);
            result = currentEntry.getId();
            markVisited(currentEntry);
        }
        return result;
    }

    /**
     * Compares spine item i with the path of each entry's src, so fragment and query are dropped:
     * "Text/ch3.xhtml#p4" matches href "Text/ch3.xhtml". Scans from the last entry and returns the
     * first hit's id; a negative index or no hit gives "non" rather than "".
     */
    private String findEntryByPage(int i) {
        if (i >= 0) {
            currentLocation = sectionList.getItemRefs().get(i);
            targetPath = chapterIndex.findItemById(currentLocation.getIdref());
            result = "";
            entryCount = entries.size();
            for (int x = (entryCount - 1); x >= 0; x--) {
                currentEntry = entries.get(x);
                if (currentEntry.getSrc() == null) {
                    continue;
                }
                try {
                    URI relativeSrcUri = new URI(currentEntry.getSrc());
                    String relativeSrc = relativeSrcUri.getPath();
                    if (relativeSrc.compareTo(targetPath.getHref()) == 0) {
                        result = currentEntry.getId();
                        markVisited(currentEntry);
                        return result;
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            }
        } else return "non";
        return "non";
    }

    /**
     * Column width and body height in CSS pixels. Each axis subtracts its padding twice (55 and
     * 68), then 50 and PageState.barHeight, before scaling by the inverse density. Example:
     * portraitWidth 1280, landscapeWidth 800, barHeight 10 and factor 0.5 give width (1280-10-50-110)*0.5 = 555
     * and height (800-10-50-136)*0.5 = 302, so images are capped at 252 high.
     */
    public String buildStyle() {
        float largef = (PageState.portraitWidth - PageState.barHeight - 50 - 55 * 2);
        float largeD = largef * CodexUtils.getInverseDensityScale(activity);

        float hautf = (PageState.landscapeWidth - PageState.barHeight - 50f - 68f * 2);
        float hautD = hautf * CodexUtils.getInverseDensityScale(activity);


        // A fixed body height and column width make WebKit flow the chapter into side-by-side
        // columns; the 110px gap equals both 55px side paddings, and #empty-div is as tall as a
        // column.
        String style = "<STYLE type='text/css'>" + "body {" + "margin: 0px !important;" + "padding: 68px 55px !important;" + "-webkit-column-gap:110px;" + "-moz-column-gap:110px;" + "column-gap:110px;" + "height:" + hautD + "px;" + "-webkit-column-width:" + largeD + "px;" + "-webkit-text-size-adjust: 160%;" + "-webkit-tap-highlight-color: rgba(200,0,0,0);" + "-webkit-transform: translate3d(0,0,0);" + "}" + "body > first-child {" + "margin-top: 0px !important;" + "}" + "a {" + "-webkit-tap-highlight-color: rgba(200,0,0,0.4);" + "}" + "img {" + "max-height: " + (hautD - 50) + "px !important;" + "max-width: " + largeD + "px !important;" + "}" + "button.* {" + "min-width: 45px;" + "min-height: 45px;" + "font-size: 14px;" + "}" + "#first-div {" + "width: 1px;" + "height: 1px;" + "}" + "#empty-div {" + "width: 1px;" + "height: " + hautD + "px;" + "}" + "</STYLE>";

        return style;
    }

    /**
     * Replaces the content with the page at baseUrl + contentUrl, joined as plain strings, so any
     * separator must already be in one of them. The page state is marked busy before reading.
     * fixedLayout only chooses how readPage gets the bytes; the injected fragments depend on the
     * lecture controller's mode.
     */
    public void loadPage(String baseUrl, final String contentUrl, boolean cipheredContent, boolean fixedLayout) {
        Log.d("URL", contentUrl);

        SessionState session = SessionState.getInstance();

        GadgetManager2 manager = session.streamTracker.getPanel();
        LectureController lecture = manager.getLectureController();
        lecture.getPageState().setBusy(true);

        // Re-applies the font size stored for the current publication on every load.
        ReadingPosition readingPosition = DaoManager.getInstance().getReadingPositionDao().getByPublication(session.currentSource);

        if (readingPosition != null) {
            int fontSize = readingPosition.getFontSize();
            getSettings().setDefaultFontSize(fontSize);
        }
        this.baseUrl = baseUrl;
        this.url = contentUrl;

        // Cleared before reading, so when readPage throws the buffer stays empty and nothing is
        // posted.
        pageHtml.delete(0, pageHtml.length());

        try {
            String response = readPage(baseUrl + contentUrl, session.payload, cipheredContent, fixedLayout);
            pageHtml.append(response);
            buffer.reset();

            // Single-center mode takes headHtml, carrying buildStyle's columns, and bodyScripts
            // with the placeholder divs; readViewport is skipped, so the viewport stays as it was.
            if (lecture.isSingleCenterMode()) {
                injectBeforeTag(headHtml, "</head>");
                injectBeforeTag(bodyScripts, "</body>");
            } else {
                // A fixed-layout page keeps the size its own viewport gives, read before the fixed
                // head adds another viewport. Side pages take the fixed head, the center page the
                // centered one.
                readViewport(response);
                if (lecture.isDualPane()) {
                    injectBeforeTag(fixedLayoutHead, "</head>");
                    injectBeforeTag(rangyScripts, "</body>");
                } else {
                    injectBeforeTag(fixedCenteredHead, "</head>");
                    injectBeforeTag(commonScripts, "</body>");
                }
            }

            // Posted only after both injections are done.
            loadOnUiThread(baseUrl, "text/html", "UTF-8", "about:blank");

        } catch (IOException ex) {
            Log.d("error", "loading file");

            ex.printStackTrace();
        }
    }

    /**
     * Copies the nav points, spine and manifest from the session listener's book data; with no
     * listener the previous values, possibly null, stay in place.
     */
    public void refreshFromApp() {
        SessionState session = SessionState.getInstance();
        if (session.listener != null) {
            entries = session.listener.getBookData().getTableOfContents().getNavPoints();
            sectionList = session.listener.getBookData().getSpine();
            chapterIndex = session.listener.getBookData().getManifest();
        }

    }

    /**
     * Steps the stored size up by 2 and stops once it is above 50: 50 becomes 52, while 51 and 52
     * stay. The new size is saved through the DAO, announced with EVENT_CODE_21, committed to
     * "MyPrefsFile" and applied to the WebView, then the script passes #first-div's left offset to
     * JSInterface.calculNombrePage. Nothing happens when the session has no current position.
     */
    public void increaseFontSize() {
        // The session's position, the one the page saves write back, font size included.
        ReadingPosition readingPosition = SessionState.getInstance().currentItem;
        if (readingPosition != null) {
            final int fontSize = readingPosition.getFontSize();
            if (fontSize > 50) {
                return;
            }
            int newFontSize = fontSize + 2;
            readingPosition.setFontSize(newFontSize);
            DaoManager.getInstance().getReadingPositionDao().update(readingPosition);
            SessionState session = SessionState.getInstance();
            Event<String> event = new Event<>("", EventCodes.EVENT_CODE_21);
            EventHub.getInstance().textChannel.publish(event);


            final CodexActivity activity = session.hostActivity;
            final SharedPreferences prefs = this.activity.getSharedPreferences(
                    "MyPrefsFile", 0);
            // commit() writes synchronously, and mode 0 is Context.MODE_PRIVATE.
            prefs.edit().putInt("fontSize", newFontSize).commit();

            getSettings().setDefaultFontSize(newFontSize);

            // loadUrl is called directly here, unlike in evaluateJs, so this method has to run on
            // the UI thread.
            loadUrl("javascript:function offsetWidthPage(){var largeur = 0;largeur = jQueryCodex('#first-div').offset().left;JSInterface.calculNombrePage(largeur);}offsetWidthPage();");

        }
    }

    /**
     * Steps down by 1 with a floor of 7: 8 becomes 7, and 7 stays because 6 is below the floor.
     * Since the increase step is 2, raising and lowering the same number of times ends higher than
     * the start. The saving and reload steps match increaseFontSize.
     */
    public void decreaseFontSize() {
        // The session's position, as in increaseFontSize.
        ReadingPosition readingPosition = SessionState.getInstance().currentItem;
        if (readingPosition != null) {
            final int fontSize = readingPosition.getFontSize();
            if (fontSize - 1 < 7) {
                return;
            }
            int newFontSize = (fontSize - 1);
            readingPosition.setFontSize(newFontSize);
            DaoManager.getInstance().getReadingPositionDao().update(readingPosition);
            SessionState session = SessionState.getInstance();
            Event<String> event = new Event<>("", EventCodes.EVENT_CODE_21);
            EventHub.getInstance().textChannel.publish(event);

            final CodexActivity activity = session.hostActivity;
            final SharedPreferences prefs = this.activity.getSharedPreferences(
                    "MyPrefsFile", 0);
            prefs.edit().putInt("fontSize", newFontSize).commit();
            getSettings().setDefaultFontSize(newFontSize);
            loadUrl("javascript:function offsetWidthPage(){var largeur = 0;largeur = jQueryCodex('#first-div').offset().left;JSInterface.calculNombrePage(largeur);}offsetWidthPage();");
        }
    }

    /**
     * Computes the chapter id for spine index pageNumber once and caches it. The anchor search
     * runs only when anchors exist; a chapterTitle already set, for example through
     * setTitreChapitre, then skips the page search. Otherwise spine items pageNumber-1 down to 1
     * are tried by path, never index 0: pageNumber 3 tries 2, then 1. A real result is saved to
     * the reading position, and "" or "non" is cached and returned too.
     */
    public String resolveTitle(final int pageNumber) {
        if (titleSet == false) {
            if (anchorList.size() != 0) {

                chapterTitle = findChapterEntry(entries, pageNumber);
            }
            if (chapterTitle.compareTo("") == 0) {
                int x = pageNumber - 1;

                while (x > 0) {
                    chapterTitle = findEntryByPage(x);
                    if (chapterTitle.compareTo("") != 0 && chapterTitle.compareTo("non") != 0) {
                        break;

                    }
                    x--;
                }
            }

            if (chapterTitle.compareTo("") != 0 && chapterTitle.compareTo("non") != 0) {
                saveLastPosition(chapterTitle);
            }

            titleSet = true;

            return chapterTitle;
        } else return chapterTitle;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAncre() {
        return anchor;
    }

    public String getBase_url() {
        return baseUrl;
    }

    public int getLeftRight() {
        return leftRight;
    }

    public ArrayList<String> getListAncre() {
        return anchorList;
    }

    public float getOffsetWidth() {
        return offsetWidth;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getTitreChapitre() {
        return chapterTitle;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public Vector2D getViewport() {
        return viewport;
    }

    public int getxLeft() {
        return xLeft;
    }

    /**
     * Uses the press point from the last recorded ACTION_DOWN. The annotation id is set first,
     * built from the float values, then selection is requested at the truncated coordinates: a
     * press at (120.5, 300.0) gives id "120.5_300.0_-1" and a request at (120, 300).
     */
    public void handleTouchAt() {
        SessionState sessionState = SessionState.getInstance();
        GadgetManager2 gadgetManager = sessionState.streamTracker.getPanel();
        LectureController lectureController = gadgetManager.getLectureController();
        sessionState.streamTracker.getPanel().getAnnotationController().setAnnotationId(touchDownX + "_" + touchDownY + "_-1");
        lectureController.requestSelection((int) (touchDownX), (int) (touchDownY), -1);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Unlike resolveTitle, the anchor search always runs, the page search reaches index 0, a
     * leftover "non" falls back to the first table entry, and nothing is saved. Example: page 2
     * tries findChapterEntry on 2, then indices 1 and 0. With page 0 or below the loop never runs,
     * so the "" from findChapterEntry stays and the first-entry fallback does not apply.
     */
    public String resolveTitleFallback(int page) {
        if (titleSet == false) {
            {
                chapterTitle = findChapterEntry(entries, page);
            }
            if (chapterTitle.compareTo("") == 0) {

                int y = page - 1;
                while (y >= 0) {

                    if (chapterTitle.compareTo("") != 0 && chapterTitle.compareTo("non") != 0) {
                        break;
                    }
                    chapterTitle = findEntryByPage(y);
                    y--;
                }
            }
            if (chapterTitle.compareTo("non") == 0 && entries.size() != 0) {
                currentEntry = entries.get(0);
                chapterTitle = currentEntry.getId();
                markVisited(currentEntry);
            }

            titleSet = true;

            return chapterTitle;
        } else return chapterTitle;
    }

    /**
     * Places the center page at rect and fits the viewport inside it with one scale, the smaller
     * of the two ratios. Example: rect 1000x800 and viewport 1200x1600 give 0.83 and 0.5, so the
     * page is 600x800. Without largeurEcran the fitted size goes to the center image, with it to
     * this WebView.
     */
    public void layoutPage(RectF rect, boolean largeurEcran) {
        final SessionState session = SessionState.getInstance();
        final GadgetManager2 gadgets = session.streamTracker.getPanel();
        final LectureController controller = gadgets.getLectureController();
        final ImageView leftIcon = gadgets.getLeftInactiveBookmark();
        final ImageSignetsFlipperGadget leftFlipper = gadgets.getBookmarkTable();
        final float width = rect.width();
        final float height = rect.height();
        final float widthScale = width / this.viewport.x;
        final float heightScale = height / this.viewport.y;
        final float scale = Math.min(widthScale, heightScale);
        LinearLayout.LayoutParams params;
        controller.getCenterPage().getLayoutParams().width = (int) width;
        controller.getCenterPage().getLayoutParams().height = (int) height;
        controller.getCenterPage().setX(rect.left);
        controller.getCenterPage().setY(rect.top);
        if (!largeurEcran) {
            params = new LinearLayout.LayoutParams((int) (this.viewport.x * scale), (int) (this.viewport.y * scale
            ));
            controller.getCenterImage().setLayoutParams(params);
        } else {
            params = new LinearLayout.LayoutParams((int) (this.viewport.x * scale), (int) (this.viewport.y * scale
            ));
            this.setLayoutParams(params);
        }

        // The bookmark icon and flipper sit 100px left of the visible width, or of
        // PageState.portraitWidth when selectedIndex is 1.
        float x=PageState.visibleRect.width() - 100;

        if(session.selectedIndex==SessionState.portraitIndex){
            x=PageState.portraitWidth - 100;
        }

        leftIcon.setX(x);
        // The y offset divides 50 by the inverse density scale, so a factor of 0.5 gives 100px.
        leftIcon.setY(50f/ CodexUtils.getInverseDensityScale(activity));
        leftFlipper.getLeftFlipper().setX(x);
        leftFlipper.getLeftFlipper().setY(50f/ CodexUtils.getInverseDensityScale(activity));
    }

    /**
     * Goes through the activity's UI thread via UrlLoadTask, so it can be called from any thread,
     * unlike the direct loadUrl in the font-size methods.
     */
    public void evaluateJs(String s) {
        activity.runOnUiThread(new UrlLoadTask(this, s));
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAncre(String ancre) {
        this.anchor = ancre;
    }

    public void setBase_url(String base_url) {
        this.baseUrl = base_url;
    }

    public void setClick(boolean ok) {
        this.click = ok;
    }

    public void setFirstLoad(boolean first_load) {
    }

    public void setLeftRight(int leftRight) {
        this.leftRight = leftRight;
    }

    public void setLoaded(boolean ok) {
        this.loaded = ok;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOffsetWidth(float offsetWidth) {
        this.offsetWidth = offsetWidth;
    }

    public void setPagePrevious(int pagePrevious) {
    }

    /**
     * Setting false makes the next resolveTitle or resolveTitleFallback search again.
     */
    public void setTitre(boolean titre) {
        this.titleSet = titre;
    }

    /**
     * While titleSet is true this value is returned as is; once it is false, resolveTitle searches
     * by page only if this is empty.
     */
    public void setTitreChapitre(String titreChapitre) {
        chapterTitle = titreChapitre;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewport(Vector2D vector2D) {
        viewport = vector2D;
    }

    /**
     * Takes the page size from the width and height of its viewport meta, as in
     * content="width=1200, height=1600". A page without both numbers keeps its current viewport.
     */
    private void readViewport(String html) {
        Matcher meta = Pattern.compile("<meta[^>]*viewport[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        if (meta.find()) {
            // A number must follow '=' directly, so width=device-width does not match, and only
            // the first viewport meta in the page is examined.
            Matcher width = Pattern.compile("width\\s*=\\s*([0-9.]+)").matcher(meta.group());
            Matcher height = Pattern.compile("height\\s*=\\s*([0-9.]+)").matcher(meta.group());
            if (width.find() && height.find()) {
                setViewport(new Vector2D(Float.parseFloat(width.group(1)), Float.parseFloat(height.group(1))));
            }
        }
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setxLeft(int xLeft) {
        this.xLeft = xLeft;
    }

    public void addAnchor(String anchor) {
        anchorList.add(anchor);
    }

    /**
     * Returns the page text as UTF-8. A non-fixed page is read from url as a file-system path, in
     * one read sized by available(), and decrypted with m_payload when cacherContenu is set; a
     * null from Cipher.decrypt gives "". Fixed-layout pages come from the app assets without the
     * cipher step.
     */
    public String readPage(final String url, byte[] m_payload, boolean cacherContenu, boolean fixedLayout) throws IOException{
        String value = "";

        if (!fixedLayout) {
            File pageFile = new File(url);
            FileInputStream fileInput = new FileInputStream(pageFile);
            try {
                byte[] bytes = new byte[fileInput.available()];
                new DataInputStream(fileInput).readFully(bytes);

                if (!cacherContenu) {
                    value = new String(bytes, "UTF-8");
                } else {
                    bytes = Cipher.decrypt(bytes, m_payload);

                    if (bytes == null) {
                        value = "";
                    } else {
                        value = new String(bytes, "UTF-8");
                    }
                }
                buffer.close();
            } finally {
                fileInput.close();
            }
        } else {

            // The asset manager takes paths relative to the assets root, so everything up to the
            // last Android asset URL prefix is cut off, leaving for example books/p1.xhtml; a url
            // without the prefix is opened unchanged.
            String url_payload = url;
            if (url.contains("file:///android_asset/")) {
                String mark = "file:///android_asset/";
                String[] tabURL = url.split(mark);
                if (tabURL.length != 0) {
                    url_payload = tabURL[tabURL.length - 1];
                }

            }
            InputStream iS = activity.getAssets().open(url_payload);
            try {
                byte[] buffer = new byte[iS.available()];
                new DataInputStream(iS).readFully(buffer);
                value = new String(buffer, "UTF-8");
            } finally {
                iS.close();
            }
        }
        return value;
    }
}
