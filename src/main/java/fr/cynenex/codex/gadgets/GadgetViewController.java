/*
 * Builds the web-view area of an activity and keeps it attached across layout changes. It creates
 * one web view per container, finds the containers in the activity, wraps each web view in a page
 * controller, subscribes itself and those controllers to the shared event hub, and then attaches
 * each web view to its container. The four account popups start invisible and are shown or hidden
 * through AccountViews helpers, which share one background and one close button. On an orientation
 * event it looks the containers up again and re-attaches the same web views, while updateGadgets
 * passes an orientation to every controller.
 */
package fr.cynenex.codex.gadgets;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.account.AccountViews;
import fr.cynenex.codex.gadgets.account.layout.LayoutPage;
import fr.cynenex.codex.gadgets.account.info.InfoPage;
import fr.cynenex.codex.gadgets.account.plain.PlainPage;
import fr.cynenex.codex.gadgets.account.panels.PanelPage;
import fr.cynenex.codex.gadgets.kiosque.KioskScreenController;
import fr.cynenex.codex.gadgets.kiosque.KioskWebView;
import fr.cynenex.codex.gadgets.kiosque.PublicationDetailController;
import fr.cynenex.codex.gadgets.webview.ChapterPage;
import fr.cynenex.ui.ConceptWebView;

import java.util.Observable;
import java.util.Observer;

/**
 * Listens on the event hub's view channel so it can rebuild its layout. It holds one web view and
 * one controller per gadget for its whole lifetime.
 */
public class GadgetViewController implements Observer {

    private Activity activity;
    private FrameLayout loadingBackground;
    private FrameLayout gadgetTitle;
    private FrameLayout kiosqueScreen;
    private FrameLayout kiosqueHeader;
    private FrameLayout gadgetPopup;
    /**
     * These popup containers and the popup controls below are package-visible and set by lookup.
     * They are replaced with fresh lookups each time resetViews or initPopupButtons runs.
     */
    FrameLayout authenticationPopup;
    FrameLayout informationPopup;
    FrameLayout registerPopup;
    FrameLayout forgetPasswordPopup;

    private LinearLayout kiosqueLoadingBar;
    private ProgressBar progressBar;

    private KioskWebView headerView;
    private KioskWebView headerGadgetView;
    private ConceptWebView titleView;
    private ConceptWebView popupView;
    private ConceptWebView authenticationView;
    private ConceptWebView informationView;
    private ConceptWebView registerView;
    private ConceptWebView forgetPasswordView;

    private KioskScreenController gadgetPresenter;
    private PublicationDetailController kioskObserver;
    private ChapterPage kiosqueTitleView;
    private LayoutPage authenticationController;
    private InfoPage informationController;
    private PanelPage registerController;
    private PlainPage forgetPasswordController;

    /**
     * These are also the event codes that update treats as orientation changes. Any other code is
     * ignored.
     */
    public static int ORIENTATION_LANDSCAPE = 0;
    public static int ORIENTATION_PORTRAIT = 1;
    /**
     * Stays null until initPopupButtons runs from initViews. The show and hide helpers receive
     * this field as it stands at call time.
     */
    ImageView closePopupButton;
    FrameLayout backgroundNonAction;
    RelativeLayout popupLayout;

    /**
     * The constructor looks views up with findViewById. The activity's content layout must
     * therefore already be set, or a missing container leaves a null field and the first
     * setVisibility call throws.
     */
    public GadgetViewController(Activity activity) {
        super();
        this.activity = activity;
        init(activity);
    }

    /**
     * Finds every container used later and hides the loading background, the progress bar and the
     * four account popups. The kiosk bar and progress bar are raised above their siblings even
     * while hidden, so they draw on top once shown.
     */
    private void initViews() {
        SessionState sessionState = SessionState.getInstance();
        loadingBackground = (FrameLayout) activity.findViewById(ViewIdRes.fondChargementAttente);
        loadingBackground.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) activity.findViewById(ViewIdRes.progressBar1);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.bringToFront();
        // Shared through SessionState so other code can show this bar. resetViews updates this
        // reference too.
        sessionState.progressBar = progressBar;

        // The kiosk loading bar stays visible only while the saved flag is set
        boolean mKiosqueLonding = sessionState.hostActivity.getSharedPreferences("MyPrefsAPP", 0).getBoolean("kiosqueLonding", false);
        kiosqueLoadingBar = (LinearLayout) activity.findViewById(ViewIdRes.progressBarKiosqueLoading);
        if (!mKiosqueLonding) {
            kiosqueLoadingBar.setVisibility(View.INVISIBLE);
        }
        kiosqueLoadingBar.bringToFront();

        gadgetTitle = (FrameLayout) activity.findViewById(ViewIdRes.gadgetTitre);
        kiosqueScreen = (FrameLayout) activity.findViewById(ViewIdRes.frameLayoutKiosqueEcran);
        kiosqueHeader = (FrameLayout) activity.findViewById(ViewIdRes.frameLayoutKiosqueEcranEnTete);
        // gadgetPopup is never hidden here, unlike the four account popups below it.
        gadgetPopup = (FrameLayout) activity.findViewById(ViewIdRes.gadgetPopup);
        authenticationPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupAuthentification);
        informationPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupInformation);
        registerPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupRegister);
        forgetPasswordPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupForgetPassword);
        authenticationPopup.setVisibility(View.INVISIBLE);
        informationPopup.setVisibility(View.INVISIBLE);
        registerPopup.setVisibility(View.INVISIBLE);
        forgetPasswordPopup.setVisibility(View.INVISIBLE);

        initPopupButtons();
    }

    /**
     * Each controller gets the web view that createViews built for it, so createViews must run
     * first. ChapterPage also receives the kiosk title address read from the string resources.
     */
    private void initControllers() {
        String anchor = activity.getString(StringRes.url_titre_kiosque);
        kiosqueTitleView = new ChapterPage(activity, titleView, anchor);
        // The kiosk controller drives two web views, the screen view and the header view.
        gadgetPresenter = new KioskScreenController(activity, headerView, headerGadgetView);
        kioskObserver = new PublicationDetailController(popupView);
        authenticationController = new LayoutPage(activity, authenticationView);
        informationController = new InfoPage(activity, informationView);
        registerController = new PanelPage(activity, registerView);
        forgetPasswordController = new PlainPage(activity, forgetPasswordView);
    }

    /**
     * The order matters. Web views come first because controllers wrap them, lookups give addViews
     * its containers, controllers must exist before they are registered as observers, and
     * attachment comes last.
     */
    private void init(Activity activity) {
        createViews();
        initViews();
        initControllers();
        registerObservers();
        addViews(SessionState.getInstance().selectedIndex);
    }

    private void createViews() {
        titleView = new ConceptWebView(activity);
        headerView = new KioskWebView( activity);
        headerGadgetView = new KioskWebView(activity);
        popupView = new ConceptWebView(activity);
        authenticationView = new ConceptWebView(activity);
        informationView = new ConceptWebView(activity);
        registerView = new ConceptWebView(activity);
        forgetPasswordView = new ConceptWebView(activity);
    }

    /**
     * Every controller listens on the view channel. Only the kiosk screen controller and the
     * publication detail controller also receive text-channel events.
     */
    private void registerObservers() {
        EventHub eventHub = EventHub.getInstance();
        eventHub.viewChannel.addObserver(this);
        eventHub.viewChannel.addObserver(gadgetPresenter);
        eventHub.viewChannel.addObserver(kioskObserver);
        eventHub.viewChannel.addObserver(kiosqueTitleView);
        eventHub.viewChannel.addObserver(authenticationController);
        eventHub.viewChannel.addObserver(informationController);
        eventHub.viewChannel.addObserver(registerController);
        eventHub.viewChannel.addObserver(forgetPasswordController);
        eventHub.textChannel.addObserver(gadgetPresenter);
        eventHub.textChannel.addObserver(kioskObserver);
    }

    /**
     * An Android view can have only one parent, so each web view must be detached (for example by
     * removeViews) before this runs again.
     */
    private void addViews(int mode) {
        gadgetTitle.addView(titleView);
        kiosqueScreen.addView(headerView);
        kiosqueHeader.addView(headerGadgetView);
        gadgetPopup.addView(popupView);
        authenticationPopup.addView(authenticationView);
        informationPopup.addView(informationView);
        registerPopup.addView(registerView);
        forgetPasswordPopup.addView(forgetPasswordView);
    }

    /**
     * Delegates to the kiosk screen controller; nothing in this class changes.
     */
    public void reloadGadget() {
        gadgetPresenter.reloadPublications();
    }

    /**
     * The web views are built in the constructor, so any fully constructed instance reports true
     * here.
     */
    public boolean isViewCreated() {
        return titleView != null;
    }

    public PublicationDetailController getKioskObserver()
    {
        return kioskObserver;
    }

    /**
     * Hides all four account popups together with the shared background and close button.
     */
    public void hideAllPopups()
    {
        AccountViews.hideAllViews(
                authenticationPopup,
                registerPopup,
                informationPopup,
                backgroundNonAction,
                forgetPasswordPopup,
                closePopupButton);
    }

    /**
     * Looks up the popup layout, background and both close buttons, then hides them. Each listener
     * keeps a reference to this controller. Because resetViews calls this again, listeners are
     * installed on whichever views the activity currently holds.
     */
    public void initPopupButtons() {
        popupLayout = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLayoutPopup);
        popupLayout.setVisibility(View.INVISIBLE);
        popupLayout.bringToFront();

        backgroundNonAction = (FrameLayout) activity.findViewById(ViewIdRes.background_non_action);
        backgroundNonAction.setVisibility(View.INVISIBLE);
        // A tap on the dimmed background is routed through this controller.
        backgroundNonAction.setOnClickListener(new EmptyPanelClickListener(this));

        // This close button is kept only in a local variable; just its listener refers back to the
        // controller.
        ImageView closePopupButtonAction = (ImageView) activity.findViewById(ViewIdRes.imageViewClosePopup);

        closePopupButtonAction.setOnClickListener(new ToolbarHideClickListener(this));

        closePopupButton = (ImageView) activity.findViewById(ViewIdRes.closePopup);



        closePopupButton.setVisibility(View.INVISIBLE);
        closePopupButton.setOnClickListener(new FooterHideClickListener(this));
    }

    public RelativeLayout getPopupLayout()
    {
        return popupLayout;
    }

    /**
     * Undoes addViews with the same container and web view pairs. It uses the container fields as
     * they currently stand, so run it before resetViews replaces them with new lookups.
     */
    public void removeViews() {
        gadgetTitle.removeView(titleView);
        kiosqueScreen.removeView(headerView);
        kiosqueHeader.removeView(headerGadgetView);
        gadgetPopup.removeView(popupView);
        authenticationPopup.removeView(authenticationView);
        informationPopup.removeView(informationView);
        registerPopup.removeView(registerView);
        forgetPasswordPopup.removeView(forgetPasswordView);
    }

    /**
     * Passes the information popup, its web view and controller, plus the shared background and
     * close button, to AccountViews.showUpdateUserInfos.
     */
    public void showInformationPopup()
    {
        AccountViews.showUpdateUserInfos(
                informationPopup,
                informationView,
                informationController,
                backgroundNonAction,
                closePopupButton);
    }

    public void showAuthenticationPopup()
    {
        AccountViews.showAuthentication(
                authenticationPopup,
                authenticationView,
                authenticationController,
                backgroundNonAction,
                closePopupButton);
    }

    /**
     * Passes the same information popup set to AccountViews.showInformation.
     */
    public void hideInformationPopup()
    {
        AccountViews.showInformation(
                informationPopup,
                informationView,
                informationController,
                backgroundNonAction,
                closePopupButton);
    }

    public void showRegisterPopup()
    {
        AccountViews.showRegistration(
                registerPopup,
                registerView,
                registerController,
                backgroundNonAction,
                closePopupButton);
    }

    /**
     * Unlike the other show methods, the forgotten-password helper receives the controller but not
     * its web view.
     */
    public void showForgetPasswordPopup()
    {
        AccountViews.showForgotPassword(
                forgetPasswordPopup,
                forgetPasswordController,
                backgroundNonAction,
                closePopupButton);
    }

    /**
     * Only forwards the orientation to the seven page controllers. No view is looked up or
     * re-attached here.
     */
    public void updateGadgets(int orientation) {
        kiosqueTitleView.applyOrientation(orientation);
        gadgetPresenter.applyOrientation(orientation);
        kioskObserver.applyOrientation(orientation);
        authenticationController.applyOrientation(orientation);
        informationController.applyOrientation(orientation);
        registerController.applyOrientation(orientation);
        forgetPasswordController.applyOrientation(orientation);
    }

    /**
     * Repeats the lookups from initViews against the activity's current layout, without building
     * new web views or controllers. The controllers therefore keep the web view instances they
     * were given, and the caller must attach them again with addViews.
     */
    public void resetViews(int orientation) {
        SessionState sessionState = SessionState.getInstance();
        loadingBackground = (FrameLayout) activity.findViewById(ViewIdRes.fondChargementAttente);
        loadingBackground.setVisibility(View.INVISIBLE);
        // Here gadgetTitle is looked up early, while initViews fetches it after the kiosk bar; the
        // order does not matter because the lookups are independent.
        gadgetTitle = (FrameLayout) activity.findViewById(ViewIdRes.gadgetTitre);

        progressBar = (ProgressBar) activity.findViewById(ViewIdRes.progressBar1);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.bringToFront();
        sessionState.progressBar = progressBar;

        boolean mKiosqueLonding = sessionState.hostActivity.getSharedPreferences("MyPrefsAPP", 0).getBoolean("kiosqueLonding", false);
        kiosqueLoadingBar = (LinearLayout) activity.findViewById(ViewIdRes.progressBarKiosqueLoading);
        if (!mKiosqueLonding) {
            kiosqueLoadingBar.setVisibility(View.INVISIBLE);
        }
        kiosqueLoadingBar.bringToFront();

        kiosqueScreen = (FrameLayout) activity.findViewById(ViewIdRes.frameLayoutKiosqueEcran);
        kiosqueHeader = (FrameLayout) activity.findViewById(ViewIdRes.frameLayoutKiosqueEcranEnTete);
        gadgetPopup = (FrameLayout) activity.findViewById(ViewIdRes.gadgetPopup);
        authenticationPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupAuthentification);
        informationPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupInformation);
        registerPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupRegister);
        forgetPasswordPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupForgetPassword);
        authenticationPopup.setVisibility(View.INVISIBLE);
        informationPopup.setVisibility(View.INVISIBLE);
        registerPopup.setVisibility(View.INVISIBLE);
        forgetPasswordPopup.setVisibility(View.INVISIBLE);

        initPopupButtons();
    }

    /**
     * Hides only the authentication and registration popups with the background and close button.
     * The information and forgotten-password popups keep their current visibility.
     */
    public void hideAuthenticationPopups()
    {
        AccountViews.hideMainViews(
                authenticationPopup,
                registerPopup,
                backgroundNonAction,
                closePopupButton);
    }

    /**
     * Events that arrive before the host activity reports loaded are dropped, not queued. An
     * orientation change at that point does not rebuild anything.
     */
    @Override
    public void update(Observable observable, Object data) {
        if( !SessionState.getInstance().hostActivity.loaded ) {
            return;
        }

        // Rebuild the gadget layout when the display mode changes
        if( data instanceof Event) {
            Event event = (Event)data;
            // Only codes equal to ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT cause a rebuild. resetViews looks the
            // containers up again, and addViews then attaches the same web view instances to them.
            if( event.getCode() == ORIENTATION_LANDSCAPE || event.getCode() == ORIENTATION_PORTRAIT) {
                resetViews(event.getCode());
                addViews(event.getCode());
            }
        }
    }

    /**
     * Returns the background found by the latest initPopupButtons call. After a reset, this may
     * differ from an instance a caller stored earlier.
     */
    public FrameLayout getBackgroundView() {
        return backgroundNonAction;
    }

    /**
     * Exposes the kiosk screen controller built in initControllers; it keeps the same instance for
     * the controller's lifetime.
     */
    public KioskScreenController getGadgetPresenter() {
        return gadgetPresenter;
    }
}
