package fr.cynenex.codex.gadgets.kiosque;

import android.annotation.SuppressLint;
import android.app.Activity;

import fr.cynenex.codex.BookJsonBuilder;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.billing.InAppBillingHelper;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.ui.ConceptWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controls the publication detail popup WebView. It reacts to the orientation codes and to
 * EVENT_CODE_82.
 */
public class PublicationDetailController implements Observer {

	/** Valeur d'orientation pour laquelle l'affichage paysage est appliqué */
	private static final int ORIENTATION_LANDSCAPE = 0;
	
	/** WebView de la popup */
	private ConceptWebView webView;
	
	/**
	 * Constructeur.
	 * @param webView WebView de la popup
	 */
	@SuppressLint({ "AddJavascriptInterface", "setJavaScriptEnabled" })
	public PublicationDetailController(ConceptWebView webView) {
		this.webView = webView;
		this.webView.setBackgroundColor(0x00000000);
		
		SessionState sessionState = SessionState.getInstance();		
		
		// WebViewClient personnalisé
		webView.setWebViewClient(new KioskWebViewClient(SessionState.getInstance().hostActivity, this));
		
		// Interface JS de transmission des données d'affichage
		webView.addJavascriptInterface(new KioskJsBridge(), "JSInterfaceKiosquePopup");
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		
		final Activity activity = SessionState.getInstance().hostActivity;
		final String ASSETS = activity.getString(StringRes.assets);
		final String BASE_URL = activity.getString(StringRes.base_url);
		final String RESSOURCES_DIR = activity.getString(StringRes.url_ressources);
		
		if (ASSETS.compareTo("true") != 0) {
			// The local path uses a fixed "/Codex/Ressources/" directory, unlike loadKioskPages,
			// which reads url_ressources.
			webView.loadUrl("file:///data/data/" + sessionState.label + "/Codex/Ressources/Gadgets/KiosqueEcran/detail-publication.html");
		} else {
			webView.loadUrl(BASE_URL + RESSOURCES_DIR + "Gadgets/KiosqueEcran/detail-publication.html");
		}
	}
	
	/**
	 * Affichage de la popup de détail d'une publication.
	 * @param publicationId Identifiant de la publication
	 * @param message Message d'information à afficher
	 * @param showVoucherField Demande d'ajout du champ de saisie réservé à la saisie d'un code promotionnel
	 */
	public void showPublicationDetail(String publicationId, String message, String showVoucherField) {
		// Récupération de la publication
		Publication publication = DaoManager.getInstance().getPublicationDao().getByPublicationId(publicationId);
		
		// An id that findById does not return leaves the popup unchanged.
		if (publication != null) {
			HashMap<String, String> productsDetails = new HashMap<String, String>();
			if (InAppBillingHelper.getInstance().isSetupStarted()) {
				productsDetails = InAppBillingHelper.getInstance().getOwnedSkus();
			}
			
			try {
				// Construction de la représentation JSON de la publication
				JSONObject jsonPublicationObject = BookJsonBuilder.buildDownloadableBook(publication, SessionState.getInstance().getLabel() ,productsDetails);
				
				// Construction de la publication
				String publicationJs = "var publication" + " = " + jsonPublicationObject.toString() + "; ";
				
				// Message
				String messageJs = "";
				try {
					// The message is form URL-encoded before it is placed between single quotes.
					// For example, "l'offre" becomes "l%27offre", and spaces become '+'.
					messageJs = "var messageErreur" + " = '" + URLEncoder.encode(message, "UTF-8") + "'; ";
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				// Saisie code promotionnel
				String voucherFieldJs = "var afficherSaisieCoupon" + " = '" + showVoucherField + "'; ";
				
				// Appel de la fonction JavaScript dans le WebView
				webView.loadUrlOnUiThread("javascript:function detailPublication(){ " + publicationJs + messageJs + voucherFieldJs + "Codex_detailPublicationPopup(publication, messageErreur, afficherSaisieCoupon);}detailPublication();");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Demande d'affichage de la popup de détail de la publication.
	 */
	public void showPopup() {
		if (SessionState.getInstance().hostActivity.loaded) {
			// Bridge calls arrive off the UI thread, so the view changes are posted to it.
			SessionState.getInstance().hostActivity.runOnUiThread(new ShowPopupRunnable(this));
		}
	}
	
	public void applyOrientation(int orientation) {
		// Landscape applies only when selectedIndex is 0. Every other value gives portrait.
		if (SessionState.getInstance().selectedIndex != ORIENTATION_LANDSCAPE) {
			webView.loadUrlOnUiThread("javascript: Codex_PortraitOrientation();");
    	} else {
    		webView.loadUrlOnUiThread("javascript: Codex_LandscapeOrientation();");
    	}
	}
	
	public ConceptWebView getWebView() {
		return webView;
	}
	
	@Override 
	public void update(Observable observable, Object data) {
		if (SessionState.getInstance().hostActivity.loaded) {
			if (data instanceof Event) {
				if (((Event)data).getValue() instanceof String) {
					Event event = (Event)data;
					
					// EVENT_CODE_82 opens the detail with an empty message and the voucher field
					// hidden.
					if (event.getCode() == SessionState.landscapeIndex || event.getCode() == SessionState.portraitIndex) {
						applyOrientation(event.getCode());
					} else if (event.getCode() == EventCodes.EVENT_CODE_82) {
						showPublicationDetail((String) ((Event) data).getValue(), "", "false");
					}
				}
			} 
		}
	}
	
}
