package fr.cynenex.codex.kiosk;

import static fr.cynenex.codex.AppRunner.click;
import static fr.cynenex.codex.AppRunner.dialog;
import static fr.cynenex.codex.AppRunner.fade;
import static fr.cynenex.codex.AppRunner.last;
import static fr.cynenex.codex.AppRunner.row;
import static fr.cynenex.codex.AppRunner.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.cynenex.codex.AppRunner;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.gadgets.kiosque.KioskJsBridge;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.codex.reader.CodexReaderMainActivity;
import fr.cynenex.stubs.billing.StoreBillingService;

/**
 * The kiosk's jobs, from the app's start, acting as the user and as the kiosk's pages; with them the
 * back office's (catalogue sync, owned / refused download, coupon error) and billing's (unpaid buy,
 * already-owned path) tests, where they take the same path.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskJobsTest {

	private static final String PAGE = "file:///android_asset/Codex/Ressources/Gadgets/KiosqueEcran/kiosque-ecran.html";
	private static final String LIBRARY = "file:///android_asset/Codex/Ressources/Gadgets/BibliothequeEcran/bibliotheque-portrait-ecran.html";
	private static final String DATA = "/data/data/fr.cynenex.codex/";

	private CodexReaderMainActivity activity;
	private WebView kiosk;

	@After
	public void tearDown() {
		AppRunner.clearData();
	}

	/** Opens the kiosk from the home page's link (event 81); its page finishes loading. */
	private void openKiosk() {
		click(webView(activity, ViewIdRes.gadgetAccueilInfos), "codex://ecran#kiosque");
		fade();
		kiosk = webView(activity, ViewIdRes.frameLayoutKiosqueEcran);
		shadowOf(kiosk).getWebViewClient().onPageFinished(kiosk, PAGE);
	}

	private void startInKiosk(String androidId) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		activity = AppRunner.start();
		openKiosk();
		AppRunner.settle();
	}

	@Test
	public void openKiosk_listsSyncedCatalogueWithCoversPricesAndStates_rotationRelaysIt() {
		activity = AppRunner.start();
		StoreBillingService.markOwned("demo_fixe");
		openKiosk();
		assertTrue(activity.loaded && !activity.fullscreen);
		String list = last(kiosk);
		assertTrue(list.contains("Codex_ajoutListePublicationsKiosque(listPublications"));
		assertTrue(list.contains("\"id\":\"demo_libre\"") && list.contains("\"id\":\"demo_protege\""));
		assertTrue(list.contains("\"prix\":\"2.99\"") && list.contains("\"prix\":\"4.99\""));
		assertTrue(list.contains("{\"commission\":\"Jeunesse\"},{\"categorie\":\"Contes\"}"));
		assertTrue(list.contains("\"download\":true"));
		assertTrue(new File(DATA + "kiosque/demo_libre-epubDecompress/miniature_cover_demo_libre-epubDecompress.png").isFile());
		AppRunner.settle();

		RuntimeEnvironment.setQualifiers("+land");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		AppRunner.settle();
		assertEquals(kiosk, webView(activity, ViewIdRes.frameLayoutKiosqueEcran));
		assertEquals("javascript:Codex_LandscapeOrientation()", last(kiosk));
	}

	@Test
	public void detailLink_opensPopupWithPublication_closeHidesIt() {
		startInKiosk(null);
		click(kiosk, "codex://detailPublication#demo_libre");
		WebView detail = webView(activity, ViewIdRes.gadgetPopup);
		assertTrue(last(detail).contains("\"id\":\"demo_libre\""));
		assertTrue(last(detail).contains("Codex_detailPublicationPopup(publication, messageErreur, afficherSaisieCoupon)"));
		((KioskJsBridge) shadowOf(detail).getJavascriptInterface("JSInterfaceKiosquePopup")).afficherPopup();
		AppRunner.settle();
		View popup = activity.findViewById(ViewIdRes.relativeLayoutPopup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		activity.findViewById(ViewIdRes.imageViewClosePopup).performClick();
		assertEquals(View.INVISIBLE, popup.getVisibility());
	}

	@Test
	public void sortAndFilter_reachTheKioskPage() {
		startInKiosk(null);
		click(webView(activity, ViewIdRes.gadgetTitre), "codex://action?k=phare#lancerRechercheKiosque");
		assertEquals("javascript: Codex_filtrerKiosque('phare');", last(kiosk));
		// The sort by author has no sender in the code but the handler's message 2.
		activity.handler.sendEmptyMessage(2);
		AppRunner.settle();
		assertEquals("javascript: Codex_trie('auteur');", last(kiosk));
	}

	@Test
	public void buy_unpaidGivesNothing_ownedPathOffersFreeDownload_whichRunsAndOpens() throws Exception {
		startInKiosk("kiosque-achat");
		click(kiosk, "codex://achatPublication#demo_protege");
		assertTrue(dialog(DialogInterface.BUTTON_POSITIVE).contains("Le Jardin protégé"));
		assertTrue(dialog(0).contains(activity.getString(StringRes.text_alert_dialog_erreur_telechargement)));
		assertNull(row("demo_protege").getKeyBytes());
		assertFalse(new File(DATA + "achats/demo_protege-epubDecompress").exists());

		StoreBillingService.markOwned("demo_protege");
		AppRunner.backOffice().addPurchase("kiosque-achat", "demo_protege");
		click(kiosk, "codex://achatPublication#demo_protege");
		dialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog(DialogInterface.BUTTON_POSITIVE).contains(activity.getString(StringRes.publication_owned)));
		assertNotNull(row("demo_protege").getKeyBytes());
		assertTrue(new File(DATA + "achats/demo_protege-epubDecompress/OEBPS/chapitre2.xhtml").isFile());

		click(kiosk, "codex://publication#demo_protege");
		assertTrue(activity.ready);
		assertEquals("demo_protege", SessionState.getInstance().getCurrentSource().getPublicationId());
	}

	@Test
	public void downloadFree_intoAchatsWithKey_shownInKioskAndLibrary() {
		startInKiosk("kiosque-libre");
		click(kiosk, "codex://telechargerPublication#demo_libre");
		assertTrue(dialog(DialogInterface.BUTTON_POSITIVE).contains("Contes du phare"));
		Publication libre = row("demo_libre");
		assertNotNull(libre.getKeyBytes());
		assertTrue(libre.isInLibrary() && !libre.isDownloading() && !libre.isDownloadError());
		assertTrue(new File(DATA + "achats/demo_libre-epubDecompress/OEBPS/chapitre1.xhtml").isFile());
		assertTrue(last(kiosk).contains("\"estDansBibliotheque\":true"));

		click(webView(activity, ViewIdRes.gadgetTitre), "codex://ecran#bibliotheque");
		fade();
		assertTrue(activity.initialized);
		WebView library = webView(activity, ViewIdRes.frameLayoutBibliothequeEcran);
		shadowOf(library).getWebViewClient().onPageFinished(library, LIBRARY);
		assertTrue(last(library).contains("Codex_ajoutListPublicationsPortrait"));
		assertTrue(last(library).contains("\"id\":\"demo_libre\""));
	}

	@Test
	public void downloadRefused_rollsRowBack_andShowsErrorDialog() {
		startInKiosk("kiosque-refus");
		click(kiosk, "codex://telechargerPublication#demo_fixe");
		dialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog(0).contains(activity.getString(StringRes.text_alert_dialog_erreur_telechargement)));
		Publication fixe = row("demo_fixe");
		assertTrue(fixe.isDownloadError() && !fixe.isDownloading());
		assertNull(fixe.getKeyBytes());
		assertFalse(new File(DATA + "achats/demo_fixe-epubDecompress").exists());
	}

	@Test
	public void evaluationCopy_intoEvaluation_opensForReading() {
		startInKiosk("kiosque-extrait");
		click(kiosk, "codex://evaluationPublication#demo_protege");
		assertTrue(row("demo_protege").isEvaluation());
		assertTrue(new File(DATA + "evaluation/demo_protege-epubDecompress/OEBPS/chapitre1.xhtml").isFile());
		click(kiosk, "codex://publication#demo_protege");
		assertTrue(activity.ready);
		assertEquals("demo_protege", SessionState.getInstance().getCurrentSource().getPublicationId());
	}

	@Test
	public void coupon_errorsShowTheBackOfficeMessage_validOneDownloads() throws Exception {
		activity = AppRunner.start();
		click(webView(activity, ViewIdRes.gadgetAccount), "codex://account#seConnecter");
		click(webView(activity, ViewIdRes.popupAuthentification), "codex://account?user=lecteur%40example.org&password=lecture#authentification");
		openKiosk();
		AppRunner.settle();
		click(kiosk, "codex://detailPublicationAvecCoupon#demo_libre");
		WebView detail = webView(activity, ViewIdRes.gadgetPopup);
		assertTrue(last(detail).contains("var afficherSaisieCoupon = 'true'"));
		String[] coupons = { "FAUX", "DEJA-PRIS", "COMPLET" };
		int[] messages = { StringRes.identifiant_invalide, StringRes.identifiant_utilise_par_un_autre_utilisateur,
				StringRes.limite_identifiant_depasse };
		for (int i = 0; i < coupons.length; i++) {
			click(detail, "codex://telechargerPublicationCoupon#idPublication=demo_libre&idCoupon=" + coupons[i]);
			String message = URLEncoder.encode(activity.getString(messages[i]), "UTF-8");
			assertTrue(coupons[i], last(detail).contains("var messageErreur = '" + message + "'"));
		}
		click(detail, "codex://telechargerPublicationCoupon#idPublication=demo_libre&idCoupon=LIBRE-2024");
		assertNotNull(row("demo_libre").getKeyBytes());
		assertTrue(new File(DATA + "achats/demo_libre-epubDecompress/OEBPS/chapitre1.xhtml").isFile());
	}

	@Test
	public void kioskLinks_backToHome() {
		startInKiosk(null);
		click(webView(activity, ViewIdRes.gadgetTitre), "codex://ecran#accueil");
		fade();
		assertTrue(activity.fullscreen && !activity.loaded);
		assertNotNull(activity.findViewById(ViewIdRes.ecranAccueil));
	}
}
