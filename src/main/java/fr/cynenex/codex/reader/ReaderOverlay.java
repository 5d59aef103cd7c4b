/*
 * Builds and manages the reader's overlay of web-view panels: each ConceptWebView is driven by one
 * gadget, placed into a FrameLayout found in the activity's layout, and subscribed to EventHub
 * channels. The constructor creates everything and attaches the web views; the show and hide
 * methods then toggle frame visibility directly or through AccountViews. When a view-channel Event
 * with code STATE_HOME or STATE_LIBRARY arrives in fullscreen, frames are looked up again from the
 * current layout and the same web views re-added, so they must first be detached with removeViews.
 */
package fr.cynenex.codex.reader;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fr.cynenex.codex.R;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.apropos.AProposGadget;
import fr.cynenex.codex.gadgets.account.AccountGadget;
import fr.cynenex.codex.gadgets.account.AccountViews;
import fr.cynenex.codex.gadgets.account.info.InfoPage;
import fr.cynenex.codex.gadgets.account.layout.LayoutPage;
import fr.cynenex.codex.gadgets.account.panels.PanelPage;
import fr.cynenex.codex.gadgets.account.plain.PlainPage;
import fr.cynenex.codex.gadgets.info.InfoGadget;
import fr.cynenex.codex.gadgets.bibliotheque2.BibliothequeGadget;
import fr.cynenex.ui.ConceptWebView;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

public class ReaderOverlay implements Serializable, Observer{
	private ConceptWebView infosLayer;
	private InfoGadget infosGadget;

	private ConceptWebView bibliothequeLayer;
	private BibliothequeGadget bibliothequeGadget;
	private ConceptWebView aboutLayer;
	private AProposGadget aboutGadget;
	private boolean isReady=false;
	
	private ConceptWebView accountLayer;
	private AccountGadget accountGadget;

	private ConceptWebView authentificationLayer;
	private LayoutPage authentificationGadget;
	
	private ConceptWebView registerLayer;
	private PanelPage registerGadget;
	
	private ConceptWebView forgetPasswordLayer;
	private PlainPage forgetPasswordGadget;
	
	private ConceptWebView informationLayer;
	private InfoPage informationGadget;
	
	private ImageView backgroundImage;
	private ImageView splashScreen;
	
	private FrameLayout bibliothequeFrame;
	private FrameLayout infosFrame;
	FrameLayout aboutFrame;
	private FrameLayout accountFrame;
	FrameLayout authentificationFrame;
	FrameLayout informationFrame ;
	FrameLayout registerFrame ;
	FrameLayout forgetPasswordFrame ;
	FrameLayout backgroundFrame ;
	
	/**
	 * closePopupImage closes the account popups and closePopupAboutImage the about panel; their
	 * click listeners are replaced whenever refreshViews runs.
	 */
	ImageView closePopupImage,closePopupAboutImage;
	private ImageView aboutImage;
	private Activity activity;
	/**
	 * Set by showAbout and read by refreshViews to decide whether the about panel stays visible
	 * after a layout swap; no method of this class resets it to false.
	 */
	boolean aboutShown=false;

	/**
	 * Codes that update treats as layout-state changes, compared with Event.getCode(); as mutable
	 * statics, reassigning them changes which codes update reacts to.
	 */
	public static int STATE_HOME =0;
	public static int STATE_LIBRARY =1;
	
	
	/**
	 * bindViews must run first: it creates the web views and finds the frames that attachViews
	 * needs. The activity's content view must already be set, since findViewById returns null
	 * otherwise and the first setVisibility call throws.
	 */
	public ReaderOverlay(Activity activity) {
		super();
		this.activity = activity;
		bindViews(activity);
		attachViews();
	}
	/**
	 * bibliothequeGadget listens on both channels; the overlay itself joins the view channel so
	 * update receives its events. It runs after every gadget exists, as Observable.addObserver
	 * throws NullPointerException on null.
	 */
	private void registerObservers() {
		EventHub eventHub = EventHub.getInstance();
		eventHub.textChannel.addObserver(bibliothequeGadget);
		eventHub.viewChannel.addObserver(this);
		eventHub.viewChannel.addObserver(bibliothequeGadget);
		eventHub.viewChannel.addObserver(infosGadget);
		eventHub.viewChannel.addObserver(aboutGadget);
		eventHub.viewChannel.addObserver(accountGadget);
		eventHub.viewChannel.addObserver(authentificationGadget);
		eventHub.viewChannel.addObserver(informationGadget);
		eventHub.viewChannel.addObserver(registerGadget);
		eventHub.viewChannel.addObserver(forgetPasswordGadget);
	}
	/**
	 * addView throws IllegalStateException for a view that already has a parent, so any later
	 * re-attach needs removeViews first.
	 */
	private void attachViews() {
			bibliothequeFrame.addView(bibliothequeLayer);
			infosFrame.addView(infosLayer);
			aboutFrame.addView(aboutLayer);
			accountFrame.addView(accountLayer);
			authentificationFrame.addView(authentificationLayer);
			informationFrame.addView(informationLayer);
			registerFrame.addView(registerLayer);
			forgetPasswordFrame.addView(forgetPasswordLayer);
	}
	
	/**
	 * Creates eight web views, each wrapped by one gadget, then finds frames and buttons in the
	 * activity's layout, starts the about panel, background and four account popups invisible, and
	 * wires click listeners.
	 */
	private void bindViews(Activity activity) {
		infosLayer = new ConceptWebView(activity);
		bibliothequeLayer = new ConceptWebView(activity);
		aboutLayer = new ConceptWebView(activity);
		accountLayer =  new ConceptWebView(activity);
		authentificationLayer= new ConceptWebView(activity);
		informationLayer= new ConceptWebView(activity);
		registerLayer= new ConceptWebView(activity);
		forgetPasswordLayer= new ConceptWebView(activity);
		
		infosGadget = new InfoGadget(activity, infosLayer);
		bibliothequeGadget = new BibliothequeGadget(activity, bibliothequeLayer);
		aboutGadget = new AProposGadget(activity, aboutLayer);
		accountGadget = new AccountGadget(activity,accountLayer);
		authentificationGadget= new LayoutPage(activity,authentificationLayer);
		informationGadget= new InfoPage(activity,informationLayer);
		registerGadget= new PanelPage(activity,registerLayer);
		forgetPasswordGadget= new PlainPage(activity,forgetPasswordLayer);
		
		backgroundImage = (ImageView) activity.findViewById(R.id.imageDeFond);
		infosFrame = (FrameLayout) activity.findViewById(R.id.gadgetAccueilInfos);
		bibliothequeFrame = (FrameLayout) activity.findViewById(R.id.gadgetBibliotheque);
		aboutFrame = (FrameLayout) activity.findViewById(R.id.gadgetAbout);
		aboutFrame.setVisibility(View.INVISIBLE);
		backgroundFrame = (FrameLayout)  activity.findViewById(R.id.background_non_action);
		backgroundFrame.setVisibility(View.INVISIBLE);
		accountFrame = (FrameLayout)  activity.findViewById(R.id.gadgetAccount);
		authentificationFrame = (FrameLayout)  activity.findViewById(R.id.popupAuthentification);
		informationFrame = (FrameLayout)  activity.findViewById(R.id.popupInformation);
		registerFrame = (FrameLayout)  activity.findViewById(R.id.popupRegister);
		forgetPasswordFrame = (FrameLayout)  activity.findViewById(R.id.popupForgetPassword);
		authentificationFrame.setVisibility(View.INVISIBLE);
		informationFrame.setVisibility(View.INVISIBLE);
		registerFrame.setVisibility(View.INVISIBLE);
		forgetPasswordFrame.setVisibility(View.INVISIBLE);
		
		splashScreen =  (ImageView) activity.findViewById(R.id.splashscreen);
		// Tapping the splash goes to HideViewListener; the same image is registered with
		// SessionState as the cover image.
		HideViewListener listener = new HideViewListener(this);
		splashScreen.setOnClickListener(listener);
		SessionState.getInstance().setCoverImage(splashScreen);
		
		// These three listeners are the initial set; refreshViews swaps them for
		// ClosePanelsListener, DismissPanelsListener and ShowCompactPanelsListener.
		closePopupAboutImage = (ImageView) activity.findViewById(R.id.closePopupAbout);
		closePopupAboutImage.setVisibility(View.INVISIBLE);
		HideAllPanelsListener listenerPopupClose = new HideAllPanelsListener(this);
		closePopupAboutImage.setOnClickListener(listenerPopupClose);
		
		closePopupImage = (ImageView) activity.findViewById(R.id.closePopup);
		closePopupImage.setVisibility(View.INVISIBLE);
		ResetPanelsListener listenerLoginPopupClose = new ResetPanelsListener(this);
		closePopupImage.setOnClickListener(listenerLoginPopupClose);
		
		aboutImage = (ImageView) activity.findViewById(R.id.imageAbout);
		ShowPanelsListener listenerAboutPopup = new ShowPanelsListener(this);
		aboutImage.setOnClickListener(listenerAboutPopup);
		
		registerObservers();

	}
	
	/**
	 * Forwards the same mode to all eight gadgets, each through its own method; no frame
	 * visibility changes here.
	 */
	public void setGadgetsMode(int mode){
		bibliothequeGadget.changeOrientation(mode);
		infosGadget.onOrientationChanged(mode);
		aboutGadget.handleEvent(mode);
		accountGadget.applyOrientation(mode);
		authentificationGadget.applyOrientation(mode);
		informationGadget.applyOrientation(mode);
		registerGadget.applyOrientation(mode);
		forgetPasswordGadget.applyOrientation(mode);
	}


	/**
	 * True once bindViews has run; removeViews leaves the reference set, so this stays true after
	 * detaching.
	 */
	public boolean hasLibraryView() {
		return bibliothequeLayer != null;
	}
	

	/**
	 * Detaches each web view from the frames currently referenced; this must happen before
	 * refreshViews replaces those references, or the views stay parented to the old frames and the
	 * next addView throws.
	 */
	public void removeViews(){
		bibliothequeFrame.removeView(bibliothequeLayer);
		infosFrame.removeView(infosLayer);
		aboutFrame.removeView(aboutLayer);
		accountFrame.removeView(accountLayer);
		authentificationFrame.removeView(authentificationLayer);
		informationFrame.removeView(informationLayer);
		registerFrame.removeView(registerLayer);
		forgetPasswordFrame.removeView(forgetPasswordLayer);
	}
	
	public BibliothequeGadget getBibliothequeGadget() {
		return bibliothequeGadget;
	}

	
	
	/**
	 * Only hides the splash; it stays in the layout with its click listener.
	 */
	public void hideSplash(){
		splashScreen.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Also hides the four account popups and records aboutShown, so refreshViews keeps this panel
	 * visible.
	 */
	public void showAbout(){
		closePopupAboutImage.setVisibility(View.VISIBLE);	
		aboutFrame.setVisibility(View.VISIBLE);
		backgroundFrame.setVisibility(View.VISIBLE);
		authentificationFrame.setVisibility(View.INVISIBLE);
		informationFrame.setVisibility(View.INVISIBLE);
		registerFrame.setVisibility(View.INVISIBLE);
		forgetPasswordFrame.setVisibility(View.INVISIBLE);
		aboutShown=true;
	}

	public void showNoConnection(){
		// Calls the page's nonConnecter() JavaScript function through a javascript: URL; the
		// account page must be loaded for it to exist.
		accountLayer.loadUrl("javascript: nonConnecter();");
	}
	
	//************************* POPUPS ***********************************
	
	public void showAuthentificationPopup(){
		// AccountViews does the showing and hiding; this and the popup methods below only pass the
		// frame, web view, gadget, background and close button matching each popup.
		AccountViews.showAuthentication(this.authentificationFrame, authentificationLayer, authentificationGadget, backgroundFrame, closePopupImage);
	}
	
	public void showRegisterPopup(){
		AccountViews.showRegistration(registerFrame, registerLayer, registerGadget, backgroundFrame, closePopupImage);
	}
	
	public void showInformationPopup(){
		AccountViews.showUpdateUserInfos(informationFrame, informationLayer, informationGadget, backgroundFrame, closePopupImage);	
	}
	
	public void hideAuthentificationPopup(){
		AccountViews.hideMainViews(authentificationFrame, registerFrame, backgroundFrame, closePopupImage);
	}

	public void showForgetPasswordPopup(){
		// Unlike the other show methods, no web view is passed for this popup.
		AccountViews.showForgotPassword(forgetPasswordFrame, forgetPasswordGadget, backgroundFrame, closePopupImage);
	}

	// **************************ACCOUNT **************************************
	public AccountGadget getAccountGadget() {
		return accountGadget;
	}
	
	public void hideInformationPopup(){
		// Passes the same views as showInformationPopup but calls AccountViews.showInformation,
		// which decides what is shown or hidden.
		AccountViews.showInformation(informationFrame, informationLayer, informationGadget, backgroundFrame, closePopupImage);
	}

	public void hidePopups(){
		// Covers the four account popup frames, the background and the account close button; the
		// about frame is not among them.
		AccountViews.hideAllViews(authentificationFrame, registerFrame, informationFrame, backgroundFrame, forgetPasswordFrame, closePopupImage);
	}
	
	//********************************************UPDATE **************************************
	
	public void attachViewsForState(int state){
		// Adds the same eight web views as attachViews into whichever frames refreshViews last
		// found; each must have no parent, so removeViews on the previous frames has to come
		// first.
		bibliothequeFrame.addView(bibliothequeLayer);
		infosFrame.addView(infosLayer);
		aboutFrame.addView(aboutLayer);
		accountFrame.addView(accountLayer);
		authentificationFrame.addView(authentificationLayer);
		informationFrame.addView(informationLayer);
		registerFrame.addView(registerLayer);
		forgetPasswordFrame.addView(forgetPasswordLayer);
	}
	
	/**
	 * Re-reads every frame and button from the activity's current layout, e.g. after the content
	 * view is replaced, hides the four account popups and rebinds the close and about listeners.
	 */
	public void refreshViews(){
		backgroundImage = (ImageView) activity.findViewById(R.id.imageDeFond);
		bibliothequeFrame = (FrameLayout) activity.findViewById(R.id.gadgetBibliotheque);
		infosFrame = (FrameLayout) activity.findViewById(R.id.gadgetAccueilInfos);
		aboutFrame = (FrameLayout) activity.findViewById(R.id.gadgetAbout);
		backgroundFrame = (FrameLayout)  activity.findViewById(R.id.background_non_action);
		accountFrame = (FrameLayout)  activity.findViewById(R.id.gadgetAccount);
		authentificationFrame = (FrameLayout)  activity.findViewById(R.id.popupAuthentification);
		informationFrame = (FrameLayout)  activity.findViewById(R.id.popupInformation);
		registerFrame = (FrameLayout)  activity.findViewById(R.id.popupRegister);
		forgetPasswordFrame = (FrameLayout)  activity.findViewById(R.id.popupForgetPassword);
		authentificationFrame.setVisibility(View.INVISIBLE);
		informationFrame.setVisibility(View.INVISIBLE);
		registerFrame.setVisibility(View.INVISIBLE);
		forgetPasswordFrame.setVisibility(View.INVISIBLE);
		closePopupAboutImage = (ImageView) activity.findViewById(R.id.closePopupAbout);
		closePopupAboutImage.setVisibility(View.INVISIBLE);
		ClosePanelsListener listenerPopupClose = new ClosePanelsListener(this);
		closePopupAboutImage.setOnClickListener(listenerPopupClose);
		
		closePopupImage = (ImageView) activity.findViewById(R.id.closePopup);
		DismissPanelsListener listenerLoginPopupClose = new DismissPanelsListener(this);
		closePopupImage.setOnClickListener(listenerLoginPopupClose);
		
		aboutImage = (ImageView) activity.findViewById(R.id.imageAbout);
		ShowCompactPanelsListener listenerAboutPopup = new ShowCompactPanelsListener(this);
		aboutImage.setOnClickListener(listenerAboutPopup);
		
		// With aboutShown true, the about frame and background keep the visibility the new layout
		// gives them; otherwise they are hidden along with the account close button.
		if (! aboutShown){
			aboutFrame.setVisibility(View.INVISIBLE);
			closePopupImage.setVisibility(View.INVISIBLE);
			backgroundFrame.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void update(Observable arg0, Object arg1) {
		// Every event is ignored unless the host activity is in fullscreen mode.
		if(!SessionState.getInstance().hostActivity.fullscreen)
			return;
		if(arg1 instanceof Event){
			Event event = (Event)arg1;
			// Example: code 1 in fullscreen re-reads the frames and re-attaches the views, while
			// code 2 does nothing; refreshViews runs first so addView targets the newly found
			// frames.
			if(event.getCode()== ReaderOverlay.STATE_HOME || event.getCode()== ReaderOverlay.STATE_LIBRARY)
			{
				refreshViews();
				attachViewsForState(event.getCode());
			}
		}
		
		
	}

}
