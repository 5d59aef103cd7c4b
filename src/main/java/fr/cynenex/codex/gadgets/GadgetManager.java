/*
 * Builds the library screen's web panels and the page objects that drive them. It subscribes those
 * objects to the EventHub channels and places the panels into frame layouts looked up in the
 * activity. When a view event with code 0 or 1 arrives, it looks the layouts up again and
 * re-attaches the same panel objects to them, so panels are created once and reused. The show and
 * hide methods pass the popup frames, panels, background layer and close button to AccountViews,
 * which does the actual showing and hiding.
 */
package fr.cynenex.codex.gadgets;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.cynenex.codex.ProgressIndicator;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.account.AccountViews;
import fr.cynenex.codex.gadgets.account.info.InfoPage;
import fr.cynenex.codex.gadgets.account.layout.LayoutPage;
import fr.cynenex.codex.gadgets.account.panels.PanelPage;
import fr.cynenex.codex.gadgets.account.plain.PlainPage;
import fr.cynenex.codex.gadgets.bibliotheque.BibliothequeDetailController;
import fr.cynenex.codex.gadgets.bibliotheque.BibliothequePortraitController;
import fr.cynenex.codex.gadgets.bibliotheque.BibliothequeWebView;
import fr.cynenex.codex.gadgets.webview.ChapterPage;
import fr.cynenex.ui.ConceptWebView;

import java.util.Observable;
import java.util.Observer;

public class GadgetManager implements Observer {
	/**
	 *  This class manage the creation and drawing of the app
	 *  gadgets.
	 */
	// Titre
	private ConceptWebView titlePanel;
	
	
	// Bibliothèque
	private ConceptWebView libraryPanel;
	private ChapterPage titleGadget;
	private BibliothequePortraitController popupPresenter;
	private BibliothequeDetailController libraryPresenter;
	/**
	 * Passed to popupPresenter, whose getWebView() result is what addViewsToLayouts places into
	 * libraryScreen.
	 */
	private BibliothequeWebView popupModel;
	
	// Authentication
	private ConceptWebView authPanel;
	private ConceptWebView infoPanel;
	private LayoutPage authGadget;
	/**
	 * Page object built around infoPanel and shown through showInformationPopup.
	 */
	private InfoPage gadgetB;
	private PanelPage registerGadget;
	
		
	// Register account
	private ConceptWebView registerPanel;

	// Forget password / username
	private ConceptWebView forgetPanel;

	// Popup forget password/username
	private PlainPage forgetGadget;
	
	// Screen layer
	private FrameLayout libraryScreen;
	
	// Backgound layer
	FrameLayout backgroundLayer;
	
	// Framelayout title
	private FrameLayout titleLayer;
	private FrameLayout popupLayer;
	private Activity activity;
	
	FrameLayout authPopup;
	FrameLayout informationPopup;
	FrameLayout registerPopup;
	FrameLayout forgetPopup;;
	/**
	 * Looked up, hidden and wired to MenuHideClickListener in bindPopupViews, and passed to every
	 * AccountViews show and hide call below.
	 */
	ImageView closeButton;
	ProgressBar progressBar;
	
	// PopupHandler
	RelativeLayout popupRoot;
	
	/**
	 * Event codes that update treats as view changes. WebViewGadget declares the same two values.
	 */
	public static int TYPE_PRIMARY = 0;
	public static int TYPE_SECONDARY = 1;

	/**
	 * The activity's content view must already be set, because init looks views up by id right
	 * away and calls methods on the results.
	 */
	public GadgetManager(Activity a)  {
		this.activity = a;
		init(a);
	}
	
	private void init(Activity a) {

		// The order matters. Panels come first because createGadgets passes them into each gadget,
		// and observers can only be added once the gadgets exist. bindViews must then find the
		// containers before addViewsToLayouts puts the panels into them.
		createPanels();
		createGadgets();
		registerObservers();
		bindViews();
		addViewsToLayouts(SessionState.getInstance().selectedIndex);
	}
	
	private void createGadgets()  {

		String titreUrl = activity.getString(StringRes.url_titre_bibliotheque);   
		this.titleGadget = new ChapterPage(this.activity, this.titlePanel, titreUrl); 
		this.popupPresenter = new BibliothequePortraitController(activity, this.popupModel);  
		this.libraryPresenter = new  BibliothequeDetailController(libraryPanel);  
		this.authGadget = new LayoutPage(activity, authPanel); 
		this.gadgetB = new InfoPage(activity, infoPanel);
		this.registerGadget = new PanelPage(activity, registerPanel);
		this.forgetGadget = new PlainPage(activity, forgetPanel);
	}
	
	private void createPanels() {
		this.titlePanel = new ConceptWebView(activity);
		this.libraryPanel = new ConceptWebView(activity);
		this.popupModel = new BibliothequeWebView(activity);
		this.authPanel = new ConceptWebView(activity);
		this.infoPanel = new ConceptWebView(activity);
		this.registerPanel = new ConceptWebView(activity);
		this.forgetPanel = new ConceptWebView(activity);
	}
	
	/**
	 * popupPresenter and libraryPresenter listen on both channels. The manager itself and the
	 * other five page objects listen only on the view channel.
	 */
	private void registerObservers() {
		// Hook text channel
		EventHub eventChannels = EventHub.getInstance();
		eventChannels.textChannel.addObserver(popupPresenter);
		eventChannels.textChannel.addObserver(libraryPresenter);
		
		// Hook view channel
		eventChannels.viewChannel.addObserver(this);
		eventChannels.viewChannel.addObserver(titleGadget);
		eventChannels.viewChannel.addObserver(popupPresenter);		
		eventChannels.viewChannel.addObserver(libraryPresenter);
		eventChannels.viewChannel.addObserver(authGadget);
		eventChannels.viewChannel.addObserver(gadgetB);
		eventChannels.viewChannel.addObserver(registerGadget);
		eventChannels.viewChannel.addObserver(forgetGadget);		
	}

	
	/**
	 * Android throws IllegalStateException when a view that still has a parent is added. Each
	 * panel must therefore be detached, or its old container discarded, before this runs again.
	 */
	private void addViewsToLayouts(int mode) {
		titleLayer.addView(titlePanel);
		popupLayer.addView(libraryPanel);
		libraryScreen.addView(popupPresenter.getWebView());
		authPopup.addView(authPanel);
		informationPopup.addView(infoPanel);
		registerPopup.addView(registerPanel);
		forgetPopup.addView(forgetPanel);
	}
	
	/**
	 * Everything popup-related starts invisible here. bindPopupViews then looks the popup root up
	 * again and wires the close and background listeners.
	 */
	private void bindViews() {
		this.titleLayer = (FrameLayout) activity.findViewById(ViewIdRes.gadgetTitre);
		progressBar = (ProgressBar) activity.findViewById(ViewIdRes.progressBar1);
		this.popupRoot = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLayoutPopup);;
		this.popupRoot.setVisibility(View.INVISIBLE);
		
		this.libraryScreen = (FrameLayout) activity.findViewById(ViewIdRes.frameLayoutBibliothequeEcran);
		this.popupLayer = (FrameLayout) activity.findViewById(ViewIdRes.gadgetPopup);
		this.authPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupAuthentification);
		informationPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupInformation);
		registerPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupRegister);
		forgetPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupForgetPassword);		
		authPopup.setVisibility(View.INVISIBLE);
		informationPopup.setVisibility(View.INVISIBLE);
		registerPopup.setVisibility(View.INVISIBLE);
		forgetPopup.setVisibility(View.INVISIBLE);
		bindPopupViews();
	}


	public void showAuthPopup() {
		AccountViews.showAuthentication(authPopup, authPanel, authGadget, backgroundLayer, closeButton);
	}	
	public BibliothequeDetailController getLibraryPresenter() {
		return libraryPresenter;
	}

	public boolean hasTitlePanel() {
		return titlePanel != null;
	}

	public void showRegisterPopup() {
		AccountViews.showRegistration(registerPopup, registerPanel, registerGadget, backgroundLayer, closeButton);
	}

	public void showForgetPopup() {
		AccountViews.showForgotPassword(forgetPopup, forgetGadget, backgroundLayer, closeButton);
	}

	/**
	 * Forwards the orientation to every page object except libraryPresenter.
	 */
	public void updateGadgets(int orientation) {
		this.titleGadget.applyOrientation(orientation);
		this.popupPresenter.applyOrientation(orientation);
		this.authGadget.applyOrientation(orientation);
		this.gadgetB.applyOrientation(orientation);
		this.registerGadget.applyOrientation(orientation);
		this.forgetGadget.applyOrientation(orientation);
	
	}

	public void hideAllPopups() {
		AccountViews.hideAllViews(authPopup, registerPopup, informationPopup, backgroundLayer, forgetPopup, closeButton);
	}

	/**
	 * Repeats the lookups done in bindViews against whatever layout the activity now shows. It
	 * also hides the progress bar and raises it above its siblings.
	 */
	public void refreshViews(int mode) {;
	SessionState sessionState = SessionState.getInstance();
		titleLayer = (FrameLayout) activity.findViewById(ViewIdRes.gadgetTitre);
		this.progressBar = (ProgressBar) activity.findViewById(ViewIdRes.progressBar1);
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.bringToFront();
		// A new indicator is created on each refresh and replaces the session's previous one,
		// wrapping the progress bar just found.
		sessionState.progressHelper = new ProgressIndicator(sessionState.hostActivity);
		sessionState.progressHelper.setProgressBar(progressBar);
	
		popupRoot = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLayoutPopup);
		popupRoot.setVisibility(View.INVISIBLE);
		
		
		libraryScreen = (FrameLayout) activity.findViewById(ViewIdRes.frameLayoutBibliothequeEcran);
		popupLayer = (FrameLayout) activity.findViewById(ViewIdRes.gadgetPopup);
		authPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupAuthentification);
		informationPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupInformation);
		registerPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupRegister);
		forgetPopup = (FrameLayout) activity.findViewById(ViewIdRes.popupForgetPassword);		
		authPopup.setVisibility(View.INVISIBLE);
		informationPopup.setVisibility(View.INVISIBLE);
		registerPopup.setVisibility(View.INVISIBLE);
		forgetPopup.setVisibility(View.INVISIBLE);
		bindPopupViews();
	}

	public void hidePopups() {
		AccountViews.hideMainViews(authPopup, registerPopup, backgroundLayer, closeButton);
	}

	public void postUpdate() {
		// The work is posted through runOnUiThread, so postUpdate may be called from a background
		// thread.
		SessionState.getInstance().hostActivity.runOnUiThread(new HideViewRunnable(this));
	}

	public BibliothequePortraitController getPopupPresenter() {
		return popupPresenter;
	}

	/**
	 * Each call installs new listener objects, replacing earlier ones. The background layer gets
	 * EmptyClickListener, the sidebar close image gets SidebarHideClickListener and the popup
	 * close button gets MenuHideClickListener. The popup root is hidden and brought to the front
	 * so it draws above its siblings when shown.
	 */
	public void bindPopupViews() {
		
		this.popupRoot = (RelativeLayout) activity.findViewById(ViewIdRes.relativeLayoutPopup);
		popupRoot.setVisibility(View.INVISIBLE);
		popupRoot.bringToFront();
		backgroundLayer = (FrameLayout) activity.findViewById(ViewIdRes.background_non_action);
		backgroundLayer.setVisibility(View.INVISIBLE);
		backgroundLayer.setOnClickListener(new EmptyClickListener(this));
		// Bind exit buttons
		ImageView popupCloseButton = (ImageView) activity.findViewById(ViewIdRes.imageViewClosePopup);
		popupCloseButton.setOnClickListener(new SidebarHideClickListener(this));
		closeButton = (ImageView) activity.findViewById(ViewIdRes.closePopup);
		closeButton.setVisibility(View.INVISIBLE);
		closeButton.setOnClickListener(new MenuHideClickListener(this));
	}

	public FrameLayout getBackgroundLayer() {
		return backgroundLayer;
	}

	public RelativeLayout getPopupRoot() {
		return popupRoot;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Events that arrive while the host activity is not in library mode are dropped without
		// touching layouts.
		if (SessionState.getInstance().hostActivity.initialized) {
			
			
			if(data instanceof Event) {
				Event e = (Event) data;
				// refreshViews must run before addViewsToLayouts so that the panels go into the
				// freshly looked-up containers rather than the ones held before.
				if(e.getCode() == TYPE_PRIMARY || e.getCode() == TYPE_SECONDARY)  {
					// Register the view
					refreshViews(e.getCode());	
					addViewsToLayouts(e.getCode());
				}
			}
		} else {
			return;
		}
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Reverses addViewsToLayouts using the containers currently stored in the fields. Call it
	 * before adding the panels to new containers.
	 */
	public void detachViews() {
		titleLayer.removeView(titlePanel);
		libraryScreen.removeView(popupPresenter.getWebView());
		
		popupLayer.removeView(libraryPanel);
		authPopup.removeView(authPanel);
		informationPopup.removeView(infoPanel);
		registerPopup.removeView(registerPanel);
		forgetPopup.removeView(forgetPanel);
	}

	public void showInformationPopup() {
		AccountViews.showUpdateUserInfos(informationPopup, infoPanel, gadgetB, backgroundLayer, closeButton);
	}
}
