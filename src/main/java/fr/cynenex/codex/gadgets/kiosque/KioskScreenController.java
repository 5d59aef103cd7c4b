package fr.cynenex.codex.gadgets.kiosque;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;

import fr.cynenex.codex.BookJsonBuilder;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.billing.InAppBillingHelper;
import fr.cynenex.codex.catalog.KioskScreen;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contrôleur de KioskScreen.
 */
public class KioskScreenController implements Observer {

	/** Activité */
	private Activity activity;
	
	/** Corps du kiosque (WebView) */
	private KioskWebView mainWebView;
	
	/** Entête du kiosque (WebView) */
	private KioskWebView headerWebView;
	
	/** Indique si la liste des publications a déjà été envoyé au WebView */
	private boolean listSent = false;
	
	/**
	 * Constructeur.
	 * Prépare le WebView avec la page HTML du kiosque :
	 * - ajout de l'interface de communication JavaScript
	 * - activation de JavaScript
	 * - ajout d'un WebViewClient personnalisé
	 * - chargement de la page
	 * @param activity Activité
	 * @param mainWebView Corps du kiosque (WebView)
	 * @param headerWebView Entête du kiosque (WebView)
	 */
	@SuppressLint({ "AddJavascriptInterface", "setJavaScriptEnabled" })
	public KioskScreenController(Activity activity, KioskWebView mainWebView, KioskWebView headerWebView) {
		// 0x00000000 is fully transparent ARGB, so whatever lies behind each WebView shows through
		// the HTML pages.
		this.activity = activity;
		this.mainWebView = mainWebView;
		this.mainWebView.setBackgroundColor(0x00000000);
		this.headerWebView = headerWebView;
		this.headerWebView.setBackgroundColor(0x00000000);
		
		// Interface JS de transmission des données d'affichage et préparation du WebView
		mainWebView.getSettings().setJavaScriptEnabled(true);
		mainWebView.setVerticalScrollBarEnabled(false);
		// Pages reach Java through the global object "JSInterfaceKiosque". The header registers
		// the same name, with its own bridge instance.
		mainWebView.addJavascriptInterface(new KioskJsBridge(), "JSInterfaceKiosque");
		
		// Header setup runs only when the resource is exactly "true". Any other value leaves the
		// header without JavaScript or a bridge, yet loadKioskPages still loads its page.
		if (activity.getString(StringRes.kiosque_avec_entete).compareTo("true") == 0) {
			
			// Interface JS de transmission des données d'affichage
			headerWebView.getSettings().setJavaScriptEnabled(true);
			// Only the header is drawn with a software layer. The main view keeps its default
			// layer type.
			headerWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			headerWebView.setVerticalScrollBarEnabled(false);
			headerWebView.addJavascriptInterface(new KioskJsBridge(), "JSInterfaceKiosque");
			
			headerWebView.setBackgroundColor(0x00000000);
			
			// Ajout d'un OnTouchListener bloquant le déplacement tactile
			// Equivalent à window.addEventListener('touchmove', function(event) { event.preventDefault(); }, false);
			blockTouchMove(headerWebView);
		}	
		
		// WebViewClient personnalisé
		ReaderWebViewClient webViewClient = new ReaderWebViewClient(this);
		// One client instance serves both views, so callbacks from either page reach this
		// controller.
		mainWebView.setWebViewClient(webViewClient);
		if (activity.getString(StringRes.kiosque_avec_entete).compareTo("true") == 0) {
			headerWebView.setWebViewClient(webViewClient);
		}

		// Pages are loaded last, once JavaScript, the bridges and the client are in place, so the
		// client sees the first load.
		loadKioskPages(SessionState.getInstance().selectedIndex);		
	}
	
	/**
	 * Chargement des pages de kiosques.
	 * @param orientation Orientation
	 */
	public void loadKioskPages(int orientation) {
		SessionState sessionState = SessionState.getInstance();
		final String RESSOURCES_DIR = sessionState.hostActivity.getString(StringRes.url_ressources);
		final String ASSETS = activity.getString(StringRes.assets);
		final String BASE_URL = activity.getString(StringRes.base_url);
		final String URL_RESSOURCES = activity.getString(StringRes.url_ressources);
		// When assets is not "true", pages come from the app data directory built from the session
		// label. Otherwise they come from base_url followed by url_ressources.
		if (ASSETS.compareTo("true") != 0) {
			mainWebView.loadUrlOnUiThread("file:///data/data/" + sessionState.label + RESSOURCES_DIR + "Gadgets/KiosqueEcran/kiosque-ecran.html");
			headerWebView.loadUrlOnUiThread("file:///data/data/" + sessionState.label + RESSOURCES_DIR + "Gadgets/KiosqueEcran/kiosque-entete-ecran.html");
		} else {
			mainWebView.loadUrlOnUiThread(BASE_URL + URL_RESSOURCES + "Gadgets/KiosqueEcran/kiosque-ecran.html");
			headerWebView.loadUrlOnUiThread(BASE_URL + URL_RESSOURCES + "Gadgets/KiosqueEcran/kiosque-entete-ecran.html");
		}
		
	}
	
	/**
	 * Demande d'affichage d'un sous-ensemble de la liste des publications. Une classe CSS peut être précisée afin de n'afficher qu'un sous-ensemble de la liste.
	 * @param className Nom de la classe CSS
	 */
	public void filterKiosque(final String className) {
		// Appel de la fonction JavaScript dans le WebView
		mainWebView.loadUrlOnUiThread("javascript: Codex_filtrerKiosque('" + className + "');");
	}
	
	/**
	 * Envoie de la liste des publications.
	 */
	public void sendPublicationList() {
		// On vérifie que la liste n'a pas déjà été envoyée
		if (!listSent) {
			// The list is sent at most once until reloadPublications clears listSent. listSent
			// becomes true even when the array is empty.
			JSONArray jsonArrayPublications = new JSONArray();
			
			// Récupération de la liste des publications
			List<Publication> listPublications = DaoManager.getInstance().getPublicationDao().getAll();
			
			// Récupération de la liste des achats
			HashMap<String, String> productsDetails = new HashMap<String, String>();
			// Owned SKUs are read only after billing setup has started. Before that, an empty map
			// is passed, so no product counts as owned.
			if (InAppBillingHelper.getInstance().isSetupStarted()) {
				productsDetails = InAppBillingHelper.getInstance().getOwnedSkus();
			}
			
			// Publications whose id is exactly "epub_id_vide" are skipped. One whose JSON build
			// fails is dropped while the rest are still sent.
			for (int i=0; i<listPublications.size(); i++) {
				// Récupération d'une publication
				Publication p = listPublications.get(i);
				
				// Si l'identifiant de la publication est vide on l'"ignore"
				if (p.getPublicationId().compareTo("epub_id_vide") != 0) {
					try {
						// Construction de la représentation JSON de la publication
						JSONObject jsonPublicationObject = BookJsonBuilder.buildDownloadableBook(p, activity.getPackageName() , productsDetails);
						
						// Ajout de la représentation JSON de la publication à la liste des publications
						jsonArrayPublications.put(jsonPublicationObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Construction de la liste des publications
			String listePublicationJs     = "var listPublications" + " = " + jsonArrayPublications.toString() + "; ";
			
			// Appel de la fonction JavaScript dans le WebView
			mainWebView.loadUrlOnUiThread("javascript:(function (){ " + listePublicationJs + "Codex_ajoutListePublicationsKiosque(listPublications, true, false, false) })(); ");
			
			// La liste des publications a été envoyée
			listSent = true;
		}
	}
	
	/**
	 * Demande de mise à jour de l'affichage de la vignette d'une publication.
	 * @param publication Publication
	 */
    public void updatePublication(Publication publication) {
    	// If inapp_activate is not "true", a plain book without purchase data is built. Otherwise
    	// owned SKUs are fetched without checking isSetupStarted. Nothing is sent to the page if
    	// the JSON build fails.
    	JSONObject jsonPublicationObject = null;
		if (SessionState.getInstance().hostActivity.getString(StringRes.inapp_activate).compareTo("true") != 0) {
			try {
				// Construction de la représentation JSON de la publication
				jsonPublicationObject = BookJsonBuilder.buildBook(publication, activity.getPackageName());
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		} else {
			// Récupération de la liste des achats
			HashMap<String, String> productsDetails = InAppBillingHelper.getInstance().getOwnedSkus();
			try {
				// Construction de la représentation JSON de la publication
				jsonPublicationObject = BookJsonBuilder.buildDownloadableBook(publication, activity.getPackageName() , productsDetails);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jsonPublicationObject != null) {
			// Construction de la publication
			String publicationJs = "var publication" + " = " + jsonPublicationObject.toString() + "; ";
			// Appel de la fonction JavaScript dans le WebView
			mainWebView.loadUrlOnUiThread("javascript:(function (){ " + publicationJs + "Codex_updatePublication(publication) })(); ");
		}
    }
    
    /**
	 * Demande d'affichage d'une publication.
     * @param publication Publication
     */
    public void refreshPublication(Publication publication) {
    	// Same build rules as updatePublication, but the page function called is
    	// Codex_majPublicationKiosque, the same one updatePublicationView calls.
    	JSONObject jsonPublicationObject = null;
		if (SessionState.getInstance().hostActivity.getString(StringRes.inapp_activate).compareTo("true") != 0) {
			try {
				// Construction de la représentation JSON de la publication
				jsonPublicationObject = BookJsonBuilder.buildBook(publication, activity.getPackageName());
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		} else {
			// Récupération de la liste des achats
			HashMap<String, String> productsDetails = InAppBillingHelper.getInstance().getOwnedSkus();
			try {
				// Construction de la représentation JSON de la publication
				jsonPublicationObject = BookJsonBuilder.buildDownloadableBook(publication, activity.getPackageName() , productsDetails);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jsonPublicationObject != null) {
			// Construction de la publication
			String publicationJs = "var publication" + " = " + jsonPublicationObject.toString() + "; ";
			// Appel de la fonction JavaScript dans le WebView
			mainWebView.loadUrlOnUiThread("javascript:(function (){ " + publicationJs + "Codex_majPublicationKiosque(publication) })(); ");
		}
    }
    
    /**
	 * Demande de suppression d'une publication.
     * @param publication Publication
     */
    public void deletePublication(Publication publication) {
    	// Same build rules as updatePublication. The JSON goes to Codex_deletePublicationKiosque,
    	// and the publication itself is not removed from the DAO here.
    	JSONObject jsonPublicationObject = null;
		if (SessionState.getInstance().hostActivity.getString(StringRes.inapp_activate).compareTo("true") != 0) {
			try {
				// Construction de la représentation JSON de la publication
				jsonPublicationObject = BookJsonBuilder.buildBook(publication, activity.getPackageName());
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		} else {
			// Récupération de la liste des achats
			HashMap<String, String> productsDetails = new HashMap<String, String>();
			productsDetails = InAppBillingHelper.getInstance().getOwnedSkus();
			try {
				// Construction de la représentation JSON de la publication
				jsonPublicationObject = BookJsonBuilder.buildDownloadableBook(publication, activity.getPackageName() , productsDetails);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jsonPublicationObject != null) {
			// Construction de la publication
			String publicationJs = "var publication" + " = " + jsonPublicationObject.toString() + "; ";
			// Appel de la fonction JavaScript dans le WebView
			mainWebView.loadUrlOnUiThread("javascript:(function (){ " + publicationJs + "Codex_deletePublicationKiosque(publication) })(); ");
		}
    }
    
    /**
	 * Demande de rechargement des publications.
     */
    public void reloadPublications() {
       	// La liste des publications doit être envoyée
		listSent = false;
		// Envoi de la liste des publications
		sendPublicationList();
    }
	
	/**
	 * Demande d'affichage de la liste des publications avec un tri.
	 * @param sortType Type de tri de la liste
	 */
	public void sortKiosque(final String sortType) {
		// Appel de la fonction JavaScript dans le WebView
		mainWebView.loadUrlOnUiThread("javascript: Codex_trie('" + sortType + "');");
	}
	
	
	/** 
	 * Ouvre une publication en attente d'ouverture.
	 */
	public void openPendingPublication() {
		// Identifiant Google Play de la publication en attente
		String publicationGooglePlayId = KioskScreen.getInstance().getTitle();
		
		// The pending title holds a Google Play id. null means nothing is waiting to open.
		if (publicationGooglePlayId!=null) {
			String oldPublicationId = null;
			DaoManager daoManager = DaoManager.getInstance();
			List<Publication> listPublication = daoManager.getPublicationDao().getAll();
			if (listPublication != null) {
				for (Publication p: listPublication) {
					// The first publication whose Google Play id matches wins.
					if (p.getGooglePlayId().compareTo(publicationGooglePlayId) == 0) {
						oldPublicationId = p.getPublicationId();
						break;
					}
				}
			}
			if (oldPublicationId != null) {
			
				try {
					// The id is URL-decoded as UTF-8 before publishing. EVENT_CODE_82 is the code
					// PublicationDetailController.update turns into showPublicationDetail.
					EventHub.getInstance().textChannel.publish(new Event<String>(URLDecoder.decode(oldPublicationId,"UTF-8"), EventCodes.EVENT_CODE_82));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// The pending title is cleared only when a match was found. An unmatched id stays
				// pending for a later call.
				KioskScreen.getInstance().setTitle(null);
			}
		}
	}
	
	/**
	 * Application de l'orientation en cours.
	 * @param orientation Orientation
	 */
	public void applyOrientation(int orientation) {
		// Portrait functions run unless selectedIndex equals SessionState.landscapeIndex. The header
		// is called only when it is enabled, and the main view always is.
		if (SessionState.getInstance().selectedIndex != SessionState.landscapeIndex) {
			// PORTRAIT
    		if (activity.getString(StringRes.kiosque_avec_entete).compareTo("true") == 0) {
    			// Appel de la fonction JavaScript dans le WebView
    			headerWebView.loadUrlOnUiThread("javascript:Codex_PortraitOrientation()");
    		}
    		// Appel de la fonction JavaScript dans le WebView
			mainWebView.loadUrlOnUiThread("javascript:Codex_PortraitOrientation()");
    	} else {
    		// PAYSAGE
    		if (activity.getString(StringRes.kiosque_avec_entete).compareTo("true") == 0) {
    			// Appel de la fonction JavaScript dans le WebView
	    		headerWebView.loadUrlOnUiThread("javascript:Codex_LandscapeOrientation()");
    		}
    		// Appel de la fonction JavaScript dans le WebView
			mainWebView.loadUrlOnUiThread("javascript:Codex_LandscapeOrientation()");
    	}
	}
	
	/**
	 * Ajout d'un OnTouchListener bloquant le déplacement tactile.
	 * @param webView WebView
	 */
	public void blockTouchMove(KioskWebView webView) {
		// The listener consumes move events only, so the header cannot be dragged while taps still
		// reach it.
		webView.setOnTouchListener(new MoveTouchListener(this));
	}
	
	/**
	 * Recharge l'affichage de toutes publications.
	 */
	public void refreshAllPublications() {
		// Récupération de la liste des publications
		List<Publication> listPublications = DaoManager.getInstance().getPublicationDao().getAll();
		
		// Récupération de la liste des achats
		HashMap<String, String> productsDetails = new HashMap<String, String>();
		// Owned SKUs are read only after billing setup has started, as in sendPublicationList.
		if (InAppBillingHelper.getInstance().isSetupStarted()) {
			productsDetails = InAppBillingHelper.getInstance().getOwnedSkus();
		}
			
		// Ids equal to "epub_id_vide" are skipped. Every other publication is refreshed, whether
		// or not it was flagged.
		for (Publication publication: listPublications) {		
			// Si l'identifiant de la publication est vide on l'"ignore"
			if (publication.getPublicationId().compareTo("epub_id_vide") != 0) {
				// Publication achetée mais absente de la bibliothèque
				if (productsDetails.containsKey(publication.getGooglePlayId()) && !publication.isInLibrary()) {
					// A product that is owned but not in the library gets the download error flag.
					publication.setDownloadError(true);
					// Persistence auprès du DAO
					if (DaoManager.getInstance().getDatabaseHelper().isOpen()) {
						// The flag is persisted only while the database is open. Otherwise it
						// lives only on this object.
						DaoManager.getInstance().getPublicationDao().update(publication);
					}
				}
				// Rafraichissement de l'affichage
				refreshPublication(publication);
			}
		}
	}
	
	/**
	 * Ajout d'une publication.
	 * @param publication Publication
	 */
    public void addPublication(Publication publication) {
    	// Same build rules as updatePublication. The JSON goes to Codex_ajoutPublicationKiosque.
    	JSONObject jsonPublicationObject = null;
		if (SessionState.getInstance().hostActivity.getString(StringRes.inapp_activate).compareTo("true") != 0) {
			try {
				// Construction de la représentation JSON de la publication
				jsonPublicationObject = BookJsonBuilder.buildBook(publication, activity.getPackageName());
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		} else {
			// Récupération de la liste des achats
			HashMap<String, String> productsDetails = new HashMap<String, String>();
			productsDetails = InAppBillingHelper.getInstance().getOwnedSkus();
			try {
				// Construction de la représentation JSON de la publication
				jsonPublicationObject = BookJsonBuilder.buildDownloadableBook(publication, activity.getPackageName() , productsDetails);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jsonPublicationObject != null) {
			// Construction de la publication
			String publicationJs = "var publication" + " = " + jsonPublicationObject.toString() + "; ";
			// Appel de la fonction JavaScript dans le WebView
			mainWebView.loadUrlOnUiThread("javascript:(function (){ " + publicationJs + "Codex_ajoutPublicationKiosque(publication) })(); ");
		}
    }
    
    /**
     * Mise à jour de la vignette d'une publication.
     * @param publication Publication
     */ 
    public void updatePublicationView(Publication publication) {
    	// Identical in effect to refreshPublication: same JSON rules and same page function.
    	JSONObject jsonPublicationObject = null;
		if (SessionState.getInstance().hostActivity.getString(StringRes.inapp_activate).compareTo("true") != 0) {
			try {
				// Construction de la représentation JSON de la publication
				jsonPublicationObject = BookJsonBuilder.buildBook(publication, activity.getPackageName());
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		} else {
			// Récupération de la liste des achats
			HashMap<String, String> productsDetails = new HashMap<String, String>();
			productsDetails = InAppBillingHelper.getInstance().getOwnedSkus();
			try {
				// Construction de la représentation JSON de la publication
				jsonPublicationObject = BookJsonBuilder.buildDownloadableBook(publication, activity.getPackageName() , productsDetails);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jsonPublicationObject != null) {
			// Construction de la publication
			String publicationJs = "var publication" + " = " + jsonPublicationObject.toString() + "; ";
			// Appel de la fonction JavaScript dans le WebView
			mainWebView.loadUrlOnUiThread("javascript:(function (){ " + publicationJs + "Codex_majPublicationKiosque(publication) })(); ");
		}
    }
	
	@Override 
	public void update(Observable observable, Object data) {
		// Events are ignored outside kiosk mode or when the event value is not a String.
		if (SessionState.getInstance().hostActivity.loaded) {
			if (data instanceof Event) {
				if (((Event)data).getValue() instanceof String) {
					Event event = (Event)data;
					
					// Codes 16 and 81 pass the value string to the callbacks, and 15 and 69
					// leave the kiosk for home or library. The landscapeIndex and portraitIndex codes reapply
					// orientation.
					if (event.getCode().intValue() == EventCodes.EVENT_CODE_16) {
						SessionState.getInstance().hostActivity.callbacks.download((String) ((Event) data).getValue());
					} else if (event.getCode().intValue() == EventCodes.EVENT_CODE_15) {
						SessionState.getInstance().hostActivity.callbacks.flush();
					} else if (event.getCode().intValue() == EventCodes.EVENT_CODE_69) {
						SessionState.getInstance().hostActivity.callbacks.sync();
					} else if (event.getCode().intValue() == EventCodes.EVENT_CODE_81) {
						SessionState.getInstance().hostActivity.callbacks.upload((String) ((Event)data).getValue());
					} else if (event.getCode() == SessionState.landscapeIndex || event.getCode() == SessionState.portraitIndex) {
						applyOrientation(event.getCode());
					}
					
				}
			}
		}
	}
}
