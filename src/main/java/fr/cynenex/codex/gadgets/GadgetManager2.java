/*
 * Builds and wires the reading screen of an Android activity. It creates the web views, wraps each
 * one in a gadget controller, finds the layout's frames by id, inserts the views into them and
 * subscribes the gadgets to the channels of the shared EventHub. The constructor runs init, and
 * its steps must stay in order: views, then gadgets, then view lookup (which hands frames to the
 * lecture controller and the annotation editor), then attachment, then flippers, then sizing.
 * Sizing reads the static dimensions in PageState and the orientation index in SessionState, and
 * it writes the shared PageState.visibleRect. reloadLayout repeats the lookups and sizing against
 * the activity's current views and keeps the existing gadgets; openElement resets the gadgets for
 * another publication; reloadPopupZoom rebuilds the zoom popup's web view.
 */
package fr.cynenex.codex.gadgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.DrawableRes;
import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.SpecialCharEscaper;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.lecture.FrameLayoutTouchEvent;
import fr.cynenex.codex.gadgets.lecture.GlobalLecture;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.centerLayout.CustomFrameCenterPage;
import fr.cynenex.codex.gadgets.lecture.centerLayout.CustomFrameEventCenterLayout;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.FrameLecture;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.CustomFrameEventFixedLayout;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.CustomFrameLayoutLeft;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.CustomFrameLayoutRight;
import fr.cynenex.codex.gadgets.lecture.fixedLayout.FixedLayoutPositioner;
import fr.cynenex.codex.gadgets.listAnnotations.AnnotationEditorGadget;
import fr.cynenex.codex.gadgets.listAnnotations.AnnotationHeaderGadget;
import fr.cynenex.codex.gadgets.listAnnotations.AnnotationListGadget;
import fr.cynenex.codex.gadgets.listAnnotations.AnnotationListGadget2;
import fr.cynenex.codex.gadgets.listAnnotations.ButtonAnnotation;
import fr.cynenex.codex.gadgets.listAnnotations.GestureContainer;
import fr.cynenex.codex.gadgets.navigationBar.CustomSeekBarNavigation;
import fr.cynenex.codex.gadgets.popup.PopupGadget;
import fr.cynenex.codex.gadgets.popup.PopupWebView;
import fr.cynenex.codex.gadgets.search.SearchBarGadget;
import fr.cynenex.codex.gadgets.search.SearchHeaderGadget;
import fr.cynenex.codex.gadgets.search.SearchWebGadget;
import fr.cynenex.codex.gadgets.search3.SearchGadget;
import fr.cynenex.codex.gadgets.search3.SearchWebView;
import fr.cynenex.codex.gadgets.signet.ImageSignetsFlipperGadget;
import fr.cynenex.codex.gadgets.signet.SignetsFlipperGadget;
import fr.cynenex.codex.gadgets.signet.SignetsGadget;
import fr.cynenex.codex.gadgets.signet.SignetsHeaderGadget;
import fr.cynenex.codex.gadgets.signet.SwipeGadgetView;
import fr.cynenex.codex.gadgets.sommaire.SommaireFlipper;
import fr.cynenex.codex.gadgets.sommaire.SommaireHeaderGadget;
import fr.cynenex.codex.gadgets.sommaire.TableOfContentsGadget;
import fr.cynenex.codex.gadgets.tools.ToolsGadget;
import fr.cynenex.codex.gadgets.tools.ToolsPanel;
import fr.cynenex.codex.gadgets.webview.ChapterPage;
import fr.cynenex.codex.gadgets.zoom.ZoomPopup;
import fr.cynenex.codex.gadgets.zoom.ZoomWebView;
import fr.cynenex.codex.gadgets.zoom.ZoomWebViewClient;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.ui.ConceptWebView;

import java.util.Observable;
import java.util.Observer;

/**
 * An Observer that registerObservers subscribes to EventHub.viewChannel. Most fields fall into
 * three groups: views created in initViews, frames and widgets found by id in bindViews and
 * reloadLayout, and controllers created in createGadgets and createFlippers.
 */
public class GadgetManager2 implements Observer {
    /**
     * The host activity. It is the Context of every created view, the source of string resources
     * and the target of every findViewById lookup.
     */
    private Activity activity;
    /**
     * Created in initViews and passed to LectureController's constructor. resizeContent gives it
     * the full page size and resizeLayout scales it; both use whichever view this field holds when
     * they run.
     */
    private PageWebView lectureView;
    private ConceptWebView mainContent;
    private ConceptWebView searchView;
    private ImageView coverImage;

    /**
     * Static and not final. update compares incoming Event codes with this value and with
     * ORIENTATION_PORTRAIT. These are separate from SessionState.landscapeIndex and portraitIndex,
     * which the sizing methods use.
     */
    public static int ORIENTATION_LANDSCAPE = 0;

    public static int ORIENTATION_PORTRAIT = 1;
    private LinearLayout centerLayout;
    private FrameLayout toolsFrame;
    private FrameLayout searchFrame;
    private FrameLayout searchHeader;
    private FrameLayout bookmarkFrame;
    private FrameLayout bookmarkHeader;
    private FrameLayout summaryFrame;
    private FrameLayout summaryHeader;
    private FrameLayout annotationFrame;
    private FrameLayout annotationHeader;
    private FrameLayout notesFrame;
    private FrameLayout popupFrame;
    private FrameLayout popupZoomFrame;
    private ButtonAnnotation annotationButton;
    private CustomFrameLayoutLeft leftFrame;
    private CustomFrameLayoutRight rightFrame;
    private CustomFrameEventFixedLayout fixedEventLayout;
    private CustomFrameEventCenterLayout centerEventLayout;
    private CustomFrameCenterPage centerPage;
    private RelativeLayout navigationThumb;
    private RelativeLayout navigationTooltip;
    private RelativeLayout totalPageView;
    private CustomSeekBarNavigation navigationBar;

    private LinearLayout fixedLayout;
    private GlobalLecture globalLecture;
    private ConceptWebView toolsView;
    private FrameLayoutTouchEvent touchEvent;

    private ToolsPanel toolsFlipper;
    private SearchBarGadget searchFlipper;
    private SignetsFlipperGadget bookmarkFlipper;
    private SommaireFlipper summaryFlipper;
    private AnnotationListGadget2 annotationFlipper;
    /**
     * Built with a null flipper and bound through bindFlippers. resizeLayout moves its left and
     * right flippers to the positions of the bookmark icons.
     */
    private ImageSignetsFlipperGadget bookmarkTable;

    private SwipeGadgetView bookmarkTableView;

    private ConceptWebView summaryHeaderView;
    private ConceptWebView searchHeaderView;
    private GestureContainer annotationListFrame;
    private ConceptWebView bookmarkPanelView;
    private RelativeLayout navigationBarLayout;
    private ConceptWebView annotationView;

    private FrameLayout titleFrame;
    private FrameLecture lectureFrame;

    private ImageView leftInactiveBookmark;
    private ImageView activeLeftBookmark;
    private ImageView rightBookmarkIcon;
    private ImageView rightActiveBookmark;

    private LectureController lectureController;
    private ChapterPage titleView;
    private PopupWebView popupView;
    private ZoomWebView popupZoomView;
    private ConceptWebView summaryView;
    private ConceptWebView bookmarkPanel;
    private SearchWebGadget searchPanel;
    private SearchHeaderGadget searchAdapter;
    private AnnotationListGadget annotationList;
    private AnnotationHeaderGadget annotationListView;
    private AnnotationEditorGadget annotationController;
    private ToolsGadget toolsController;
    private SignetsHeaderGadget bookmarkController;
    private SommaireHeaderGadget summaryController;
    private TableOfContentsGadget summaryHelper;
    private SignetsGadget bookmarkHelper;
    private PopupGadget popupController;
    private ZoomPopup popupZoomController;
    private SearchGadget popupSearchController;
    private SearchWebView popupSearchView;
    private FrameLayout popupSearchFrame;

    /**
     * Runs the whole init sequence. That sequence uses findViewById results without null checks,
     * so the activity's content view must already contain every ViewIdRes id before construction.
     */
    public GadgetManager2(Activity activity) {
        this.activity = activity;

        init();
    }

    /**
     * Creates the standalone views that createGadgets wraps and attachViews inserts. It must run
     * first, because createGadgets passes these fields straight into gadget constructors.
     */
    private void initViews() {
        mainContent = new ConceptWebView(activity);
        lectureView = new PageWebView(activity);
        lectureView.setBackgroundColor(Color.TRANSPARENT);
        toolsView = new ConceptWebView(activity);
        searchView = new ConceptWebView(activity);
        searchView.setBackgroundColor(Color.TRANSPARENT);
        searchHeaderView = new ConceptWebView(activity);
        searchHeaderView.setBackgroundColor(Color.TRANSPARENT);
        bookmarkTableView = new SwipeGadgetView(activity);
        bookmarkTableView.setBackgroundColor(Color.TRANSPARENT);
        bookmarkPanel = new ConceptWebView(activity);
        bookmarkPanel.setBackgroundColor(Color.TRANSPARENT);
        summaryView = new ConceptWebView(activity);
        summaryView.setBackgroundColor(Color.TRANSPARENT);
        summaryHeaderView = new ConceptWebView(activity);
        summaryHeaderView.setBackgroundColor(Color.TRANSPARENT);
        annotationListFrame = new GestureContainer(activity);
        annotationListFrame.setBackgroundColor(Color.TRANSPARENT);
        bookmarkPanelView = new ConceptWebView(activity);
        bookmarkPanelView.setBackgroundColor(Color.TRANSPARENT);
        annotationView = new ConceptWebView(activity);
        annotationView.setBackgroundColor(Color.TRANSPARENT);

        popupView = new PopupWebView(activity);
        popupZoomView = new ZoomWebView(activity);
        // compareTo("true") == 0 is an exact, case-sensitive match. Only the string "true" makes
        // both popups transparent; any other value keeps the web views' default background.
        if (activity.getString(StringRes.popupTransparent).compareTo("true") == 0) {
            popupView.setBackgroundColor(Color.TRANSPARENT);
            popupZoomView.setBackgroundColor(Color.TRANSPARENT);
        }

        popupSearchView = new SearchWebView(activity);
    }

    /**
     * Called at the end of createGadetsso that every subscriber passed here already exists. Each
     * gadget is added only to the channels listed for it.
     */
    private void registerObservers() {
        EventHub hub = EventHub.getInstance();
        hub.textChannel.addObserver(titleView);
        // lectureController listens on seven channels here (text, view, progress, state, command,
        // request and data), more than any other gadget in this method.
        hub.textChannel.addObserver(lectureController);

        // Registers this manager. Its update method only looks at orientation event codes.
        hub.viewChannel.addObserver(this);
        hub.viewChannel.addObserver(lectureController);
        hub.viewChannel.addObserver(toolsController);
        hub.viewChannel.addObserver(searchPanel);
        hub.viewChannel.addObserver(searchAdapter);
        hub.viewChannel.addObserver(bookmarkHelper);
        hub.viewChannel.addObserver(bookmarkController);
        hub.viewChannel.addObserver(summaryHelper);
        hub.viewChannel.addObserver(summaryController);
        hub.viewChannel.addObserver(annotationList);
        hub.viewChannel.addObserver(annotationListView);
        hub.viewChannel.addObserver(popupController);
        hub.viewChannel.addObserver(popupZoomController);
        hub.viewChannel.addObserver(popupSearchController);

        hub.progressChannel.addObserver(lectureController);
        hub.progressChannel.addObserver(summaryHelper);

        hub.stateChannel.addObserver(bookmarkHelper);
        hub.stateChannel.addObserver(lectureController);

        hub.updateChannel.addObserver(titleView);
        hub.updateChannel.addObserver(summaryHelper);

        hub.commandChannel.addObserver(searchPanel);
        hub.commandChannel.addObserver(searchAdapter);
        hub.commandChannel.addObserver(lectureController);

        hub.requestChannel.addObserver(annotationList);
        hub.requestChannel.addObserver(lectureController);

        hub.dataChannel.addObserver(annotationController);
        hub.dataChannel.addObserver(lectureController);
        // popupController is the only subscriber that this method adds to closedChannel.
        hub.closedChannel.addObserver(popupController);
    }

    private void initHooks() {}

    /**
     * Looks up the layout's frames and widgets and hands them to gadgets, so lectureController and
     * annotationController must already exist from createGadgets. reloadLayout repeats nearly the
     * same lookups later against the current views.
     */
    private void bindViews() {
        SessionState session = SessionState.getInstance();
        // The flag is read through SessionState's hostActivity, not the activity field. Unless it
        // is exactly "true", the navigation fields stay null, and refreshNavigation and callers of
        // getNavigationBar must allow for that.
        if (SessionState.getInstance().hostActivity.getString(StringRes.navigation_bar).compareTo("true") == 0) {
            navigationBarLayout = (RelativeLayout)activity.findViewById(ViewIdRes.navigationBarGadget);
            // Visibility runs opposite to the flag: when session.isHidden() is false the bar
            // becomes INVISIBLE, and when it is true the bar becomes VISIBLE.
            if (!session.isHidden()) {
                navigationBarLayout.setVisibility(View.INVISIBLE);
            }
            else {
                navigationBarLayout.setVisibility(View.VISIBLE);
            }

            navigationThumb = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLyout_navigation_page_thumb);
            navigationTooltip = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLyout_navigation_page_tooltip);
            totalPageView = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLyout_total_page);

            navigationBar = (CustomSeekBarNavigation) activity.findViewById(ViewIdRes.seekbar_bar_navigation);
            // The seek bar receives its container plus the thumb, tooltip and total-page layouts,
            // so those three lookups must come first.
            navigationBar.initViews(navigationBarLayout, navigationThumb, navigationTooltip, totalPageView);
        }

        coverImage = (ImageView) activity.findViewById(ViewIdRes.img_cov_reliure);

        titleFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetTitre);
        lectureFrame = (FrameLecture) activity.findViewById(ViewIdRes.gadgetLecture);
        // bringToFront moves titleFrame to the end of its parent's child list, so it draws over
        // its sibling views.
        titleFrame.bringToFront();

        // fixLayerType uses lectureFrame, so it can only run after the lookup above.
        fixLayerType();

        // The controller gets the same frame that attachViews later fills with the controller's
        // active layout.
        lectureController.setFrameLecture(lectureFrame);

        toolsFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetOutils);
        searchFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetRecherche);
        searchHeader = (FrameLayout) activity.findViewById(ViewIdRes.gadgetRechercheEnTete);
        bookmarkFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetTableSignet);
        bookmarkFrame.bringToFront();
        bookmarkHeader = (FrameLayout) activity.findViewById(ViewIdRes.gadgetTableSignetEnTete);
        summaryFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetSommaire);
        summaryHeader = (FrameLayout) activity.findViewById(ViewIdRes.gadgetSommaireEnTete);
        annotationFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetListAnnotations);
        annotationHeader = (FrameLayout) activity.findViewById(ViewIdRes.gadgetListAnnotationsEnTete);
        notesFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetBlocnotes);
        popupFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetPopup);
        popupZoomFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetPopupZoom);
        popupSearchFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetPopupRecherche);

        annotationButton = (ButtonAnnotation) activity.findViewById(ViewIdRes.buttonAnnotation);
        // The annotation button starts hidden after every bind, in both bindViews and
        // reloadLayout.
        annotationButton.setVisibility(View.INVISIBLE);

        // The note editor gets notesFrame, the frame that attachViews fills with annotationView.
        annotationController.setNoteContainer(notesFrame);

        leftFrame = (CustomFrameLayoutLeft) activity.findViewById(ViewIdRes.frameLayoutLeft);
        rightFrame = (CustomFrameLayoutRight) activity.findViewById(ViewIdRes.frameLayoutRight);
        fixedLayout = (LinearLayout) activity.findViewById(ViewIdRes.globalFixedLayout);
        fixedEventLayout = (CustomFrameEventFixedLayout) activity.findViewById(ViewIdRes.frameEventFixed);
        globalLecture = (GlobalLecture) activity.findViewById(ViewIdRes.globalLecture);
        // The fixed and center event layouts receive the same lectureController and
        // annotationController, so they share one controller pair.
        fixedEventLayout.init(lectureController, fixedLayout, annotationController);
        lectureController.setPageContainer(fixedLayout);
        lectureController.setFixedLayout(fixedEventLayout);
        centerPage = (CustomFrameCenterPage) activity.findViewById(ViewIdRes.frameLayoutCenterPage);
        lectureController.setCenterPage(centerPage);

        centerEventLayout = (CustomFrameEventCenterLayout) activity.findViewById(ViewIdRes.frameEventCenter);
        centerEventLayout.setup(lectureController, annotationController);
        centerLayout = (LinearLayout) activity.findViewById(ViewIdRes.globalCenterLayout);
        lectureController.setContentLayout(centerLayout);

        leftInactiveBookmark = (ImageView)activity.findViewById(ViewIdRes.imageViewSignetInactifGauche);
        rightBookmarkIcon = (ImageView)activity.findViewById(ViewIdRes.imageViewSignetInactifDroite);
        activeLeftBookmark = (ImageView)activity.findViewById(ViewIdRes.imageViewSignetActifGauche);
        rightActiveBookmark = (ImageView)activity.findViewById(ViewIdRes.imageViewSignetActifDroite);

        // Both branches show the left inactive icon. The right inactive icon is made visible only
        // when the center view is not ready; otherwise it keeps its current visibility.
        if (!lectureController.isCenterReady()) {
            leftInactiveBookmark.setVisibility(View.VISIBLE);
            rightBookmarkIcon.setVisibility(View.VISIBLE);
        }
        else {
            leftInactiveBookmark.setVisibility(View.VISIBLE);
        }

        touchEvent = (FrameLayoutTouchEvent)activity.findViewById(ViewIdRes.frameLayoutTouchEvent);

    }

    /**
     * Builds each gadget around a view from initViews. lectureController is created before
     * SignetsGadget and AnnotationListGadget receive it. All gadgets are then subscribed through
     * registerObservers.
     */
    private void createGadgets() {
        String titleUrl = activity.getString(StringRes.url_titre_consultation);
        titleView = new ChapterPage(activity, mainContent, titleUrl);
        lectureController = new LectureController(activity, lectureView);

        toolsController = new ToolsGadget(activity, toolsView);
        searchPanel = new SearchWebGadget(activity, searchView);
        searchAdapter = new SearchHeaderGadget(activity, searchHeaderView);
        bookmarkHelper = new SignetsGadget(activity, bookmarkTableView, lectureController);
        bookmarkController = new SignetsHeaderGadget(activity, bookmarkPanel);
        summaryHelper = new TableOfContentsGadget(activity, summaryView);
        summaryController = new SommaireHeaderGadget(activity, summaryHeaderView);
        annotationList = new AnnotationListGadget(activity, annotationListFrame);
        // annotationListView wraps bookmarkPanelView, which attachViews places in
        // annotationHeader, not bookmarkHeader.
        annotationListView = new AnnotationHeaderGadget(activity, bookmarkPanelView);
        annotationController = new AnnotationEditorGadget(activity, annotationView);

        // Each popup's RelativeLayout container is found by id, passed to its controller and then
        // hidden. All three popups therefore start invisible, whatever the layout file sets.
        RelativeLayout popupRelative = (RelativeLayout)activity.findViewById(ViewIdRes.relativeLayoutPopup);
        popupController = new PopupGadget(activity, popupView, popupRelative);
        popupRelative.setVisibility(View.INVISIBLE);

        RelativeLayout popupZoomRelative = (RelativeLayout)activity.findViewById(ViewIdRes.relativeLayoutPopupZoom);
        popupZoomController = new ZoomPopup(activity, popupZoomView, "", popupZoomRelative);
        popupZoomRelative.setVisibility(View.INVISIBLE);

        RelativeLayout popupSearchRelative = (RelativeLayout)activity.findViewById(ViewIdRes.relativeLayoutPopupRecherche);
        popupSearchController = new SearchGadget(activity, popupSearchView, "", popupSearchRelative);
        popupSearchRelative.setVisibility(View.INVISIBLE);

        // annotationList receives the lecture controller here, not through its constructor.
        annotationList.setLecture(lectureController);

        registerObservers();
    }

    /**
     * Called from createFlippers once all six flipper objects exist. Each of them subscribes only
     * to integerChannel.
     */
    private void registerFlipperObservers() {
        EventHub hub = EventHub.getInstance();
        hub.integerChannel.addObserver(toolsFlipper);
        hub.integerChannel.addObserver(searchFlipper);
        hub.integerChannel.addObserver(annotationFlipper);
        hub.integerChannel.addObserver(bookmarkFlipper);
        hub.integerChannel.addObserver(summaryFlipper);
        hub.integerChannel.addObserver(bookmarkTable);
    }

    /**
     * The order of these calls matters: views before gadgets; gadgets before bindViews, which uses
     * them; bindViews before attachViews, which fills the frames it found; createFlippers before
     * resizeLayout, which moves bookmarkTable's flippers; and resizeContent before resizeLayout,
     * which reads the lectureView width that resizeContent sets.
     */
    private void init() {
        initViews();
        createGadgets();
        bindViews();
        attachViews();
        createFlippers();
        initHooks();
        resizeContent();
        resizeLayout();
        readOrientation();
        // updateTouchBounds and adjustCenterBounds both overwrite PageState.visibleRect, so after
        // init it holds adjustCenterBounds's values. For landscape with portraitWidth 600,
        // landscapeWidth 1000, barHeight 100 and inverse scale 0.5, the first writes (0, 0, 1000,
        // 450) and the second replaces it with (0, 0, 1000, 400).
        updateTouchBounds();
        adjustCenterBounds();
    }

    /**
     * Wraps each ViewFlipper found by id in its gadget. bookmarkTable has no single flipper and
     * binds its own through bindFlippers. registerFlipperObservers runs last, so every flipper
     * exists when it is subscribed.
     */
    private void createFlippers() {
        toolsFlipper = new ToolsPanel((ViewFlipper) activity.findViewById(ViewIdRes.viewFlipperOutils), activity);
        bookmarkFlipper = new SignetsFlipperGadget((ViewFlipper) activity.findViewById(ViewIdRes.viewFlipperSignets), activity);
        searchFlipper = new SearchBarGadget((ViewFlipper) activity.findViewById(ViewIdRes.viewFlipperRecherche), activity);
        summaryFlipper = new SommaireFlipper((ViewFlipper) activity.findViewById(ViewIdRes.viewFlipperSommaire), activity);
        annotationFlipper = new AnnotationListGadget2((ViewFlipper) activity.findViewById(ViewIdRes.viewFlipperListAnnotations), activity);
        bookmarkTable = new ImageSignetsFlipperGadget(null, activity);
        bookmarkTable.bindFlippers(activity);

        registerFlipperObservers();
    }

    public CustomFrameEventCenterLayout getFrameEventCenterLayout() {
        return centerEventLayout;
    }

    /**
     * Positions the lecture page and the bookmark icons for the orientation in
     * SessionState.selectedIndex. If the index matches neither landscapeIndex nor portraitIndex,
     * nothing changes. Landscape shrinks the page to fit; portrait shows it at full size.
     */
    public void resizeLayout() {
        SessionState session = SessionState.getInstance();
        if (session.selectedIndex == SessionState.landscapeIndex) {

            // Both branches use the same unscaled page size: two portrait widths side by side,
            // over landscapeWidth minus the bar height.
            int pageWidth = (int)(2.f * PageState.portraitWidth);
            int pageHeight = (int)(PageState.landscapeWidth - PageState.barHeight);

            // Worked example: portraitWidth 600, landscapeWidth 1000 and barHeight 100 give pageWidth 1200,
            // pageHeight 900 and scale (600 - 100) / 1000 = 0.5, so lectureFrame becomes 600 x
            // 450.
            float scale = (PageState.portraitWidth - PageState.barHeight) / PageState.landscapeWidth;
            float s = lectureView.getLayoutParams().width * scale;
            int pageBaseHeight = lectureView.getLayoutParams().height;
            // s is the scaled width of lectureView, which resizeContent set to pageWidth. offset
            // centres it within landscapeWidth. With the numbers above, s = 1200 * 0.5 = 600 and offset =
            // (1000 - 600) / 2 = 200.
            float offset = (PageState.landscapeWidth - s) / 2;

            // The frame's existing params object is edited in place, so only its width and height
            // change and its other fields are kept.
            ViewGroup.LayoutParams layoutParams = lectureFrame.getLayoutParams();
            layoutParams.width = (int) (pageWidth * scale);
            layoutParams.height = (int) (pageHeight * scale);
            lectureFrame.setX(offset);

            // With the pivot at the top-left corner, the scaled lectureView shrinks toward the
            // frame's origin instead of its centre.
            lectureView.setPivotX(0);
            lectureView.setPivotY(0);
            lectureView.setScaleX(scale);
            lectureView.setScaleY(scale);

            // The bitmap is decoded only to read its width, which insets the right icon so its
            // right edge meets the page's right edge. With pageWidth 1200, scale 0.5, frame x 200
            // and a 40-pixel bitmap, rightPos = 600 + 200 - 40 = 760.
            Bitmap marque = BitmapFactory.decodeResource(session.hostActivity.getResources(), DrawableRes.signet_actif);
            float leftPos = lectureFrame.getX();
            float rightPos = pageWidth * scale + lectureFrame.getX() - marque.getWidth();

            leftInactiveBookmark.setX(leftPos);
            // Every icon and flipper sits 50 pixels below the frame's top edge. The left ones
            // share leftPos and the right ones share rightPos, so each flipper overlaps its icon.
            leftInactiveBookmark.setY(lectureFrame.getY() + 50);
            bookmarkTable.getLeftFlipper().setX(leftPos);
            bookmarkTable.getLeftFlipper().setY(lectureFrame.getY() + 50);

            rightBookmarkIcon.setX(rightPos);
            rightBookmarkIcon.setY(lectureFrame.getY() + 50);
            bookmarkTable.getRightFlipper().setX(rightPos);
            bookmarkTable.getRightFlipper().setY(lectureFrame.getY() + 50);

        }
        else if (session.selectedIndex == SessionState.portraitIndex) {
            // Same dimensions as landscape, but the frame takes the full unscaled size (1200 x 900
            // for portraitWidth 600, landscapeWidth 1000, barHeight 100). Scale 1 undoes any
            // earlier landscape scaling of lectureView.
            int pageWidth = (int)(2.f * PageState.portraitWidth);
            int pageHeight = (int)(PageState.landscapeWidth - PageState.barHeight);

            ViewGroup.LayoutParams layoutParams = lectureFrame.getLayoutParams();
            layoutParams.width = pageWidth;
            layoutParams.height = pageHeight;

            lectureView.setPivotX(0);
            lectureView.setPivotY(0);
            lectureView.setScaleX(1);
            lectureView.setScaleY(1);

            Bitmap marque = BitmapFactory.decodeResource(session.hostActivity.getResources(), DrawableRes.signet_actif);
            // This branch reads the frame's x but does not set it, so the icons follow wherever
            // the frame already sits. With x 0 and a 40-pixel bitmap, rightPos = 1200 - 40 = 1160.
            float leftPos = lectureFrame.getX();
            float rightPos = pageWidth + lectureFrame.getX() - marque.getWidth();

            leftInactiveBookmark.setX(leftPos);
            leftInactiveBookmark.setY(lectureFrame.getY() + 50);
            bookmarkTable.getLeftFlipper().setX(leftPos);
            bookmarkTable.getLeftFlipper().setY(lectureFrame.getY() + 50);

            rightBookmarkIcon.setX(rightPos);
            rightBookmarkIcon.setY(lectureFrame.getY() + 50);
            bookmarkTable.getRightFlipper().setX(rightPos);
            bookmarkTable.getRightFlipper().setY(lectureFrame.getY() + 50);
        }
    }

    public LectureController getLectureController() {
        return lectureController;
    }

    /**
     * Only replaces the field. It does not reach lectureController, attach the view or resize it,
     * and isReady returns false if null is passed.
     */
    public void setLectureView(PageWebView lectureView) {
        this.lectureView = lectureView;
    }

    public FrameLayout getToolsFrame() {
        return toolsFrame;
    }

    /**
     * Returns the view found by the latest bindViews or reloadLayout. reloadLayout looks the icons
     * up again, so a reference kept from earlier may differ from the current one.
     */
    public ImageView getRightBookmarkIcon() {
        return rightBookmarkIcon;
    }

    /**
     * navigationBar is null when the navigation_bar string is not exactly "true", and then this
     * does nothing. Otherwise the bar is set up again with the four layouts cached at the last
     * lookup.
     */
    public void refreshNavigation() {
        if (navigationBar != null)
            navigationBar.initViews(navigationBarLayout, navigationThumb, navigationTooltip, totalPageView);
    }

    /**
     * Switches the screen to another publication. It updates the title page, resets the tools,
     * summary, bookmark, annotation and search gadgets, then has lectureController reset its state
     * and reload its content.
     */
    public void openElement(String elementId) {
        EventHub hub = EventHub.getInstance();
        // p is used at once, so elementId must match a stored publication.
        Publication p = DaoManager.getInstance().getPublicationDao().getByPublicationId(elementId);
        // The title goes through escapeSpecialChars before scheduleTitle receives it.
        String escaped = SpecialCharEscaper.escapeSpecialChars(p.getTitle());

        titleView.scheduleTitle(escaped);
        titleView.showChapter("");
        // Each javascript: URL runs Codex_afficherElementParId in the title page with the given
        // element id.
        titleView.getWebView().loadUrl("javascript: Codex_afficherElementParId('bouton-bibliotheque');");
        titleView.getWebView().loadUrl("javascript: Codex_afficherElementParId('bouton-tools');");

        // The search thread is optional. When it exists, its run's position is set to -1 before
        // the tools page reloads.
        if (toolsController.getSearchThread() != null)
            toolsController.getSearchThread().getSearchRun().setPosition(-1);

        toolsController.reloadPage();
        summaryHelper.clearToc();

        // The summary view is replaced, not reused. The old view is removed first, and the new one
        // is added only after its gadget exists, which makes it the last child of summaryFrame.
        summaryFrame.removeView(summaryView);
        summaryView = new ConceptWebView(activity);
        summaryView.setBackgroundColor(Color.TRANSPARENT);

        // The old helper leaves exactly the three channels registerObservers gave it, and the new
        // helper joins the same three, so the discarded gadget stops receiving notifications.
        hub.updateChannel.deleteObserver(summaryHelper);
        hub.progressChannel.deleteObserver(summaryHelper);
        hub.viewChannel.deleteObserver(summaryHelper);

        summaryHelper = new TableOfContentsGadget(activity, summaryView);

        hub.updateChannel.addObserver(summaryHelper);
        hub.progressChannel.addObserver(summaryHelper);
        hub.viewChannel.addObserver(summaryHelper);

        summaryFrame.addView(summaryView);

        summaryController.clearSearch();

        // Bookmarks, annotations and the search index are reloaded before the search thread is
        // pointed at searchPanel again.
        bookmarkHelper.loadSignets();
        annotationList.loadAnnotations();
        searchPanel.loadIndex();

        if (toolsController.getSearchThread() != null)
            toolsController.getSearchThread().setGadget(searchPanel);

        searchAdapter.reset();

        // resetState runs before reloadContent, so the reload starts from a cleared state.
        lectureController.resetState();

        lectureController.reloadContent();
    }

    /**
     * Builds a fresh zoom web view on every call and configures it. It hands the view to
     * popupZoomController, loads popup_zoom.html from either a local or a base-URL directory, then
     * attaches and shows the view.
     */
    public void reloadPopupZoom(String imageUrl) {
        // The old view leaves popupZoomFrame before its replacement is created, so the frame never
        // holds two zoom views.
        popupZoomFrame.removeView(popupZoomView);
        popupZoomView = new ZoomWebView(activity);
        if (activity.getString(StringRes.popupTransparent).compareTo("true") == 0)
            popupZoomView.setBackgroundColor(Color.TRANSPARENT);
        // The client and settings are in place before any page loads: JavaScript is on, and
        // built-in zoom controls and zoom support are enabled.
        popupZoomView.setWebViewClient(new ZoomWebViewClient(activity, popupZoomController));
        popupZoomView.getSettings().setJavaScriptEnabled(true);
        popupZoomView.getSettings().setBuiltInZoomControls(true);
        popupZoomView.getSettings().setSupportZoom(true);
        // The controller must hold the new view before setImageUrl and loadImage run below.
        popupZoomController.setWebView(popupZoomView);

        popupZoomController.setImageUrl(imageUrl);

        String isAsset = activity.getString(StringRes.assets);
        String baseUrl = activity.getString(StringRes.base_url);
        String url = activity.getString(StringRes.url_ressources);

        // Any assets value other than exactly "true" selects the data-directory path. For example,
        // a session label of "demo" gives getDataDirectory() +
        // "demo/Codex/Ressources/Gadgets/PopupZoom".
        if (isAsset.compareTo("true") != 0) {
            String dirPath = CodexUtils.getDataDirectory() + SessionState.getInstance().label + "/" + "Codex/Ressources/Gadgets/PopupZoom";
            popupZoomController.loadImage(dirPath, "popup_zoom.html");
        }
        else {
            // Asset mode joins base_url, url_ressources and "Gadgets/PopupZoom" without adding
            // separators, so the resource strings must supply their own slashes.
            popupZoomController.loadImage(baseUrl + url + "Gadgets/PopupZoom", "popup_zoom.html");
        }

        // The view is added to the frame after loading starts, and show() runs last.
        popupZoomFrame.addView(popupZoomView);
        popupZoomController.show();
    }

    public SignetsFlipperGadget getBookmarkFlipper() {
        return bookmarkFlipper;
    }

    public CustomFrameCenterPage getCenterPage() {
        return centerPage;
    }

    /**
     * Acts only on API level 15 or lower. The hardware call is followed at once by the software
     * call, so lectureFrame ends with a software layer. Higher levels keep the default layer type.
     */
    public void fixLayerType() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk <= 15) {
            lectureFrame.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            lectureFrame.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Sets the unscaled page size on lectureView and a scaled size on lectureFrame, using the same
     * factor as resizeLayout's landscape branch. With portraitWidth 600, landscapeWidth 1000 and
     * barHeight 100, lectureView becomes 1200 x 900 and the frame 600 x 450.
     */
    public void resizeContent() {
        int baseWidth = (int)(2.f * PageState.portraitWidth);
        int baseHeight = (int)(PageState.landscapeWidth - PageState.barHeight);

        float scaleFactor = (PageState.portraitWidth - PageState.barHeight) / PageState.landscapeWidth;

        lectureFrame.getLayoutParams().width = (int)(baseWidth * scaleFactor);
        lectureFrame.getLayoutParams().height = (int)(scaleFactor * baseHeight);

        // resizeLayout later reads this width to compute the landscape offset, so this method must
        // run first.
        lectureView.getLayoutParams().width = baseWidth;
        lectureView.getLayoutParams().height = baseHeight;
    }

    public ImageView getActiveRightBookmark() {
        return rightActiveBookmark;
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    /**
     * Passes one page index to every gadget in a fixed sequence. Each gadget's own update call
     * comes first, then bookmarkHelper.bindViews, and the three popup attach or open calls come
     * last.
     */
    public void setPage(int pageIndex) {
        titleView.applyOrientation(pageIndex);
        lectureController.refreshZones(pageIndex);
        toolsController.onOrientationChanged(pageIndex);
        searchPanel.navigate(pageIndex);
        searchAdapter.navigate(pageIndex);
        bookmarkHelper.onOrientationChanged(pageIndex);
        bookmarkController.onOrientationChanged(pageIndex);
        summaryHelper.onStateChanged(pageIndex);
        summaryController.onStateChanged(pageIndex);
        annotationList.onOrientationChanged(pageIndex);
        annotationListView.onOrientationChanged(pageIndex);
        annotationController.onOrientationChanged(pageIndex);
        popupController.refreshPopup(pageIndex);
        popupZoomController.openPopupWithClose(pageIndex);
        popupSearchController.refreshSearch(pageIndex);
        bookmarkHelper.bindViews(pageIndex);
        popupController.attachPopup(pageIndex);
        popupZoomController.openPopup(pageIndex);
        popupSearchController.attachSearch(pageIndex);
    }


    public ToolsPanel getToolsFlipper() {
        return toolsFlipper;
    }

    /**
     * Rebinds this manager to the activity's current views and keeps every gadget, flipper and web
     * view. It looks up all frames again, rebinds the flippers, restores note and bookmark state,
     * and reruns the same five sizing steps as init. Unlike init, it does not call attachViews.
     */
    public void reloadLayout(int pageIndex) {
        SessionState session = SessionState.getInstance();
        // session.cancelled is cleared and both side web views are marked as loading before
        // anything else runs.
        session.cancelled = false;
        lectureController.getLeftWebView().setLoading(true);
        lectureController.getRightWebView().setLoading(true);

        if (SessionState.getInstance().hostActivity.getString(StringRes.navigation_bar).compareTo("true") == 0) {
            navigationBarLayout = (RelativeLayout)activity.findViewById(ViewIdRes.navigationBarGadget);
            if (!session.isHidden()) {
                navigationBarLayout.setVisibility(View.INVISIBLE);
            }
            else {
                navigationBarLayout.setVisibility(View.VISIBLE);
            }

            navigationThumb = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLyout_navigation_page_thumb);
            navigationTooltip = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLyout_navigation_page_tooltip);
            totalPageView = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLyout_total_page);

            navigationBar = (CustomSeekBarNavigation) activity.findViewById(ViewIdRes.seekbar_bar_navigation);
            navigationBar.initViews(navigationBarLayout, navigationThumb, navigationTooltip, totalPageView);
        }

        coverImage = (ImageView) activity.findViewById(ViewIdRes.img_cov_reliure);

        bookmarkTable.bindFlippers(activity);
        leftInactiveBookmark = (ImageView)activity.findViewById(ViewIdRes.imageViewSignetInactifGauche);
        rightBookmarkIcon = (ImageView)activity.findViewById(ViewIdRes.imageViewSignetInactifDroite);
        activeLeftBookmark = (ImageView)activity.findViewById(ViewIdRes.imageViewSignetActifGauche);
        rightActiveBookmark = (ImageView)activity.findViewById(ViewIdRes.imageViewSignetActifDroite);

        if (!lectureController.isCenterReady()) {
            leftInactiveBookmark.setVisibility(View.VISIBLE);
            rightBookmarkIcon.setVisibility(View.VISIBLE);
        }
        else {
            leftInactiveBookmark.setVisibility(View.VISIBLE);
        }

        // The PageState.visibleRect object is passed by reference. updateTouchBounds and
        // adjustCenterBounds at the end of this method change it in place, so anything that reads
        // it after this method returns sees the adjustCenterBounds values.
        FixedLayoutPositioner.postPositioning(PageState.visibleRect, true, true);

        titleFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetTitre);
        lectureFrame = (FrameLecture) activity.findViewById(ViewIdRes.gadgetLecture);
        titleFrame.bringToFront();

        fixLayerType();

        lectureController.setFrameLecture(lectureFrame);

        toolsFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetOutils);
        searchFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetRecherche);
        searchHeader = (FrameLayout) activity.findViewById(ViewIdRes.gadgetRechercheEnTete);
        bookmarkFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetTableSignet);
        bookmarkFrame.bringToFront();
        // bookmarkHelper binds for the page index as soon as bookmarkFrame is found and raised,
        // before the other frames are looked up.
        bookmarkHelper.bindViews(pageIndex);
        bookmarkHeader = (FrameLayout) activity.findViewById(ViewIdRes.gadgetTableSignetEnTete);
        summaryFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetSommaire);
        summaryHeader = (FrameLayout) activity.findViewById(ViewIdRes.gadgetSommaireEnTete);
        annotationFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetListAnnotations);
        annotationHeader = (FrameLayout) activity.findViewById(ViewIdRes.gadgetListAnnotationsEnTete);
        notesFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetBlocnotes);
        popupFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetPopup);
        popupZoomFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetPopupZoom);
        popupSearchFrame = (FrameLayout) activity.findViewById(ViewIdRes.gadgetPopupRecherche);

        // The flippers already exist, so they are only rebound to the activity's current views,
        // not rebuilt.
        toolsFlipper.attachView(activity);
        bookmarkFlipper.bindFlipper(activity);
        searchFlipper.bindView(activity);
        annotationFlipper.bindFlipper(activity);
        summaryFlipper.bindView(activity);

        annotationController.setNoteContainer(notesFrame);

        // If the annotation editor is in the middle of an edit, the notes frame is shown again so
        // the open note stays visible. Otherwise its visibility stays as the layout defines it.
        if (annotationController.isEditing()) {
            notesFrame.setVisibility(View.VISIBLE);
        }

        initHooks();

        annotationButton = (ButtonAnnotation) activity.findViewById(ViewIdRes.buttonAnnotation);
        annotationButton.setVisibility(View.INVISIBLE);

        leftFrame = (CustomFrameLayoutLeft) activity.findViewById(ViewIdRes.frameLayoutLeft);
        rightFrame = (CustomFrameLayoutRight) activity.findViewById(ViewIdRes.frameLayoutRight);
        fixedLayout = (LinearLayout) activity.findViewById(ViewIdRes.globalFixedLayout);
        fixedEventLayout = (CustomFrameEventFixedLayout) activity.findViewById(ViewIdRes.frameEventFixed);
        globalLecture = (GlobalLecture) activity.findViewById(ViewIdRes.globalLecture);

        fixedEventLayout.init(lectureController, fixedLayout, annotationController);
        lectureController.setPageContainer(fixedLayout);
        lectureController.setFixedLayout(fixedEventLayout);

        centerPage = (CustomFrameCenterPage) activity.findViewById(ViewIdRes.frameLayoutCenterPage);
        lectureController.setCenterPage(centerPage);
        centerEventLayout = (CustomFrameEventCenterLayout) activity.findViewById(ViewIdRes.frameEventCenter);
        centerEventLayout.setup(lectureController, annotationController);

        centerLayout = (LinearLayout) activity.findViewById(ViewIdRes.globalCenterLayout);
        lectureController.setContentLayout(centerLayout);

        touchEvent = (FrameLayoutTouchEvent)activity.findViewById(ViewIdRes.frameLayoutTouchEvent);
        resizeContent();
        resizeLayout();
        readOrientation();
        updateTouchBounds();
        adjustCenterBounds();
    }

    public void readOrientation() {
        int index = SessionState.getInstance().selectedIndex;

        // not used at all
    }

    public SearchHeaderGadget getSearchAdapter() {
        return searchAdapter;
    }

    /**
     * Writes PageState.visibleRect for the current orientation and leaves it unchanged when the
     * index matches neither. init and reloadLayout call adjustCenterBounds right after this, which
     * overwrites the rectangle.
     */
    public void updateTouchBounds() {
        SessionState session = SessionState.getInstance();
        if (session.selectedIndex == SessionState.landscapeIndex) {
            float h = PageState.landscapeWidth;
            float w = PageState.portraitWidth - PageState.barHeight - 50;

            // h equals landscapeWidth, so delta is always 0 and the rectangle starts at the left
            // edge.
            float delta = (PageState.landscapeWidth - h) / 2;
            // Here the rectangle's width comes from landscapeWidth and its height from the portraitWidth term.
            // Example: portraitWidth 600, landscapeWidth 1000 and barHeight 100 give (0, 0, 1000, 450).
            PageState.visibleRect.set(delta, 0, delta+h, w);
        }
        else if (session.selectedIndex == SessionState.portraitIndex) {
            // Portrait takes two page widths, each reduced by the bar and a margin of 50.
            // portraitWidth 600 and barHeight 100 give (600 - 100 - 50) * 2 = 900, so with
            // landscapeWidth 1000 the rectangle is (0, 0, 900, 1000).
            float w = (PageState.portraitWidth - PageState.barHeight - 50) * 2;
            float h = PageState.landscapeWidth;
            PageState.visibleRect.set(0, 0, w, h);
        }
    }

    public ToolsGadget getToolsController() {
        return toolsController;
    }

    public CustomFrameLayoutRight getRightFrame() {
        return rightFrame;
    }

    /**
     * Inserts the views created by initViews into the frames found by bindViews. It then moves the
     * lecture controller's left, right and center web views into leftFrame, rightFrame and
     * centerPage. detachViews removes the same views.
     */
    public void attachViews() {
        titleFrame.addView(mainContent);
        lectureFrame.addView(lectureController.getActiveLayout());
        toolsFrame.addView(toolsView);
        searchFrame.addView(searchView);
        searchHeader.addView(searchHeaderView);
        bookmarkFrame.addView(bookmarkTableView);
        bookmarkHeader.addView(bookmarkPanel);
        summaryFrame.addView(summaryView);
        summaryHeader.addView(summaryHeaderView);
        annotationFrame.addView(annotationListFrame);
        annotationHeader.addView(bookmarkPanelView);
        notesFrame.addView(annotationView);
        popupFrame.addView(popupView);
        popupZoomFrame.addView(popupZoomView);
        popupSearchFrame.addView(popupSearchView);

        // Both side frames are emptied, and each side web view is removed from any parent that
        // still holds it. ViewGroup.addView throws IllegalStateException for a child that already
        // has a parent.
        leftFrame.removeView(lectureController.getLeftWebView());
        rightFrame.removeView(lectureController.getRightWebView());

        leftFrame.removeAllViews();
        rightFrame.removeAllViews();

        ViewGroup parent = (ViewGroup) lectureController.getLeftWebView().getParent();
        if (parent != null) {
            parent.removeView(lectureController.getLeftWebView());
        }

        ViewGroup parent2 = (ViewGroup) lectureController.getRightWebView().getParent();
        if (parent2 != null) {
            parent2.removeView(lectureController.getRightWebView());
        }

        // One MATCH_PARENT params object is shared by both side web views, so each one fills its
        // own frame.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        PageWebView left = lectureController.getLeftWebView();
        PageWebView right = lectureController.getRightWebView();


        left.setLayoutParams(param);
        right.setLayoutParams(param);

        leftFrame.addView(left);
        rightFrame.addView(right);


        // centerPage gets its own MATCH_PARENT params, then receives the center web view as a
        // child.
        LinearLayout.LayoutParams paramOne = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        centerPage.setLayoutParams(paramOne);
        centerPage.addView(lectureController.getCenterWebView());
    }

    public LinearLayout getFixedLayout() {
        return fixedLayout;
    }

    public AnnotationEditorGadget getAnnotationController() {
        return annotationController;
    }

    public ImageSignetsFlipperGadget getBookmarkTable() {
        return bookmarkTable;
    }

    public ButtonAnnotation getAnnotationButton() {
        return annotationButton;
    }

    /**
     * True once initViews has run, which the constructor ensures. Afterwards only
     * setLectureView(null) can make it false, since no other method assigns mainContent or
     * lectureView.
     */
    public boolean isReady() {
        return mainContent != null && lectureView != null;
    }

    public AnnotationListGadget getAnnotationList() {
        return annotationList;
    }

    public ImageView getActiveLeftBookmark() {
        return activeLeftBookmark;
    }

    public SearchWebGadget getSearchPanel() {
        return searchPanel;
    }

    /**
     * May return null; see refreshNavigation.
     */
    public CustomSeekBarNavigation getNavigationBar() {
        return navigationBar;
    }

    public CustomFrameLayoutLeft getLeftFrame() {
        return leftFrame;
    }

    public PopupGadget getPopupController() {
        return popupController;
    }

    public FrameLayoutTouchEvent getTouchEvent() {
        return touchEvent;
    }

    public ChapterPage getTitleView() {
        return titleView;
    }

    public SearchBarGadget getSearchFlipper() {
        return searchFlipper;
    }

    public FrameLecture getLecture() {
        return lectureFrame;
    }

    public GlobalLecture getGlobalLecture() {
        return globalLecture;
    }

    public SearchGadget getPopupSearchController() {
        return popupSearchController;
    }

    /**
     * openElement replaces this helper, so a reference obtained here points to a discarded gadget
     * after the next openElement.
     */
    public TableOfContentsGadget getSummaryHelper() {
        return summaryHelper;
    }

    /**
     * Writes the final PageState.visibleRect in both init and reloadLayout. The margin of 50 is
     * divided by getInverseDensityScale, so a scale of 0 makes that float division infinite and
     * the computed edge negative infinity.
     */
    public void adjustCenterBounds() {
        SessionState session = SessionState.getInstance();
        if (session.selectedIndex == SessionState.landscapeIndex) {
            float h = PageState.landscapeWidth;
            // Only the 50 is divided by the density value, not the whole difference. Example:
            // inverse scale 0.5 gives 50 / 0.5 = 100, so portraitWidth 600, landscapeWidth 1000 and barHeight
            // 100 give the rectangle (0, 0, 1000, 400).
            float w = PageState.portraitWidth - PageState.barHeight - 50.f / CodexUtils.getInverseDensityScale(activity);

            PageState.visibleRect.set(0, 0, h, w);
        }
        else if (session.selectedIndex == SessionState.portraitIndex) {
            float w = PageState.portraitWidth;
            // With portraitWidth 600, landscapeWidth 1000, barHeight 100 and inverse scale 0.5, the rectangle
            // is (0, 0, 600, 800).
            float h = PageState.landscapeWidth - PageState.barHeight - 50.f / CodexUtils.getInverseDensityScale(activity);
            PageState.visibleRect.set(0, 0, w, h);
        }
    }

    public SommaireFlipper getSummaryFlipper() {
        return summaryFlipper;
    }

    /**
     * Receives viewChannel notifications and examines only Event data. getCode() is unboxed
     * through intValue(), so an Event with a null code throws NullPointerException.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Event) {
            Event cast = (Event)data;
            // Only Event data whose code is ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT gets past these checks.
            // Other notifications are ignored.
            if (cast.getCode().intValue() == ORIENTATION_LANDSCAPE || cast.getCode().intValue() == ORIENTATION_PORTRAIT) {
                boolean ready = SessionState.getInstance().hostActivity.loaded;
            }
        }
    }

    public ImageView getLeftInactiveBookmark() {
        return leftInactiveBookmark;
    }

    public AnnotationListGadget2 getAnnotationFlipper() {
        return annotationFlipper;
    }

    /**
     * Removes every view that attachViews inserted. Each side web view is removed from both side
     * frames, and ViewGroup.removeView does nothing for a view that is not a child, so either
     * arrangement is cleared.
     */
    public void detachViews() {
        titleFrame.removeView(mainContent);
        // Removes the layout that getActiveLayout returns at the time of this call.
        lectureFrame.removeView(lectureController.getActiveLayout());
        toolsFrame.removeView(toolsView);
        searchFrame.removeView(searchView);
        searchHeader.removeView(searchHeaderView);
        bookmarkFrame.removeView(bookmarkTableView);
        bookmarkHeader.removeView(bookmarkPanel);
        summaryFrame.removeView(summaryView);
        summaryHeader.removeView(summaryHeaderView);
        annotationFrame.removeView(annotationListFrame);
        annotationHeader.removeView(bookmarkPanelView);
        notesFrame.removeView(annotationView);
        popupFrame.removeView(popupView);
        popupZoomFrame.removeView(popupZoomView);
        popupSearchFrame.removeView(popupSearchView);

        leftFrame.removeView(lectureController.getLeftWebView());
        leftFrame.removeView(lectureController.getRightWebView());

        rightFrame.removeView(lectureController.getRightWebView());
        rightFrame.removeView(lectureController.getLeftWebView());

        centerPage.removeView(lectureController.getCenterWebView());
    }

    public CustomFrameEventFixedLayout getFixedEventLayout() {
        return fixedEventLayout;
    }
}
