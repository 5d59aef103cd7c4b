package fr.cynenex.codex.library;

import static fr.cynenex.codex.AppRunner.click;
import static fr.cynenex.codex.AppRunner.dialog;
import static fr.cynenex.codex.AppRunner.fade;
import static fr.cynenex.codex.AppRunner.last;
import static fr.cynenex.codex.AppRunner.row;
import static fr.cynenex.codex.AppRunner.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.cynenex.codex.AppRunner;
import fr.cynenex.codex.HostWebView;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.gadgets.bibliotheque.PopupJsBridge;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.codex.reader.CodexReaderMainActivity;

/** The library's jobs, from the app's start, acting as the user and as the library's pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class LibraryJobsTest {

	private static final String DATA = "/data/data/fr.cynenex.codex/";

	private CodexReaderMainActivity activity;
	private WebView list;

	@After
	public void tearDown() {
		AppRunner.clearData();
	}

	/**
	 * Starts on a device with an id; the given publications are downloaded as a confirmed download
	 * of the kiosk or library does (selectFile); then the home's library link opens the library.
	 */
	private void startInLibrary(String... owned) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "bibliotheque");
		activity = AppRunner.start();
		for (String id : owned) {
			activity.callbacks.selectFile(id);
			AppRunner.settle();
		}
		ShadowAlertDialog.reset();
		click(webView(activity, ViewIdRes.gadgetBibliotheque), "codex://ecran#bibliotheque");
		fade();
		list = webView(activity, ViewIdRes.frameLayoutBibliothequeEcran);
	}

	@Test
	public void open_fromHomeLink_pageGetsOwnedPublicationsWithCovers_rotationRelaysItOut() {
		// demo_fixe is paid and not bought: its download fails and leaves it in error.
		startInLibrary("demo_libre", "demo_fixe");
		assertTrue(activity.initialized && !activity.fullscreen);
		assertTrue(row("demo_fixe").isDownloadError());
		String page = last(list);
		assertTrue(page.endsWith("Codex_ajoutListPublicationsPortrait(listPublication); })(); "));
		assertTrue(page.contains("\"id\":\"demo_libre\"") && !page.contains("demo_fixe") && !page.contains("demo_protege"));
		// In the library and downloaded: the page offers to read it.
		assertTrue(page.contains("\"estDansBibliotheque\":true,\"estEvaluation\":false,\"estIndisponible\":false,\"estTelechargementEnCours\":false,\"retelecharger\":false"));
		assertTrue(page.contains("\"racine\":\"\\/data\\/data\\/fr.cynenex.codex\\/kiosque\\/\""));
		assertTrue(page.contains("\"miniatureCouverture\":\"demo_libre-epubDecompress\\/miniature_cover_demo_libre-epubDecompress.png\""));
		assertTrue(new File(DATA + "kiosque/demo_libre-epubDecompress/miniature_cover_demo_libre-epubDecompress.png").isFile());

		RuntimeEnvironment.setQualifiers("+land");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		AppRunner.settle();
		assertEquals(list, webView(activity, ViewIdRes.frameLayoutBibliothequeEcran));
		assertEquals("javascript: Codex_landscape();", last(list));
		assertEquals("javascript: Codex_landscapeOrientation();", last(webView(activity, ViewIdRes.gadgetTitre)));
		assertEquals("javascript:Codex_LandscapeOrientation()", last(webView(activity, ViewIdRes.gadgetPopup)));
	}

	@Test
	public void detailLink_opensPopupWithPropertiesAndNote_closeHidesIt() {
		startInLibrary("demo_libre");
		click(list, "codex://detailPublication#demo_libre");
		WebView detail = webView(activity, ViewIdRes.gadgetPopup);
		assertTrue(last(detail).contains("\"id\":\"demo_libre\""));
		assertTrue(last(detail).contains("\"properties\":[{\"commission\":\"Jeunesse\"},{\"categorie\":\"Contes\"},{\"note\":\"0\"}]"));
		assertTrue(last(detail).endsWith("Codex_detailPublicationPopup(publication, messageErreur, afficherSaisieCoupon);}detailPublication();"));
		View popup = activity.findViewById(ViewIdRes.relativeLayoutPopup);
		assertEquals(View.INVISIBLE, popup.getVisibility());
		((PopupJsBridge) shadowOf(detail).getJavascriptInterface("JSInterfaceBibliotheque")).afficherPopup();
		AppRunner.settle();
		assertEquals("javascript: Codex_changerNote('0');", last(detail));
		assertEquals(View.VISIBLE, popup.getVisibility());
		activity.findViewById(ViewIdRes.imageViewClosePopup).performClick();
		assertEquals(View.INVISIBLE, popup.getVisibility());
	}

	@Test
	public void publicationLink_fadesLibraryOut_thenOpensBookForReading() {
		startInLibrary("demo_libre");
		View library = activity.findViewById(ViewIdRes.ecranBibliotheque);
		click(list, "codex://publication#demo_libre");
		fade();
		assertEquals(0.2f, library.getAlpha(), 0.01f);
		assertTrue(activity.ready && !activity.initialized);
		assertNotNull(activity.findViewById(ViewIdRes.ecranConsultation));
		assertEquals("demo_libre", SessionState.getInstance().getCurrentSource().getPublicationId());
	}

	@Test
	public void removeLink_confirmsWithTitle_cancelKeeps_okTakesItOffThePage() {
		startInLibrary("demo_libre");
		String page = last(list);
		click(list, "codex://effacerPublication#demo_libre");
		assertTrue(dialog(DialogInterface.BUTTON_NEGATIVE).contains("« Contes du phare »"));
		assertTrue(row("demo_libre").isInLibrary());
		assertEquals(page, last(list));

		click(list, "codex://effacerPublication#demo_libre");
		dialog(DialogInterface.BUTTON_POSITIVE);
		Publication libre = row("demo_libre");
		assertTrue(!libre.isInLibrary() && libre.isDownloadError() && !libre.isDeletable());
		assertTrue(last(list).contains("var listPublication = []; Codex_ajoutListPublicationsPortrait"));
		// Only the row is marked: the files stay, for a download again.
		assertTrue(new File(DATA + "achats/demo_libre-epubDecompress/OEBPS/chapitre1.xhtml").isFile());
	}

	@Test
	public void recommendLink_startsMailChooserFromRecommanderTemplates() {
		startInLibrary("demo_libre");
		click(list, "codex://conseillerPublication#demo_libre");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertEquals("Je vous recommande « Contes du phare »", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body.contains("Je vous recommande la lecture de Contes du phare, de Claire Marin."));
		assertTrue(body.contains("Référence au kiosque Codex : demo_libre"));
	}

	@Test
	public void detailLinks_downloadAgainTrialAndCoupon_reachTheKioskDownloads() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
		activity = AppRunner.start();
		click(webView(activity, ViewIdRes.gadgetBibliotheque), "codex://ecran#bibliotheque");
		fade();
		list = webView(activity, ViewIdRes.frameLayoutBibliothequeEcran);
		click(list, "codex://detailPublicationAvecCoupon#demo_libre");
		WebView detail = webView(activity, ViewIdRes.gadgetPopup);
		assertTrue(last(detail).contains("var afficherSaisieCoupon = 'true'"));

		// Neither account nor device id: a download asks to log in first, in the library's popup.
		click(detail, "codex://telechargerPublication#demo_libre");
		dialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, activity.findViewById(ViewIdRes.popupAuthentification).getVisibility());
		click(webView(activity, ViewIdRes.popupAuthentification), "codex://account?user=lecteur%40example.org&password=lecture#authentification");
		assertNull(row("demo_libre").getKeyBytes());

		click(detail, "codex://telechargerPublicationCoupon#idPublication=demo_libre&idCoupon=LIBRE-2024");
		Publication libre = row("demo_libre");
		assertTrue(libre.isInLibrary() && libre.isDeletable() && !libre.isDownloadError());
		assertNotNull(libre.getKeyBytes());
		assertTrue(new File(DATA + "achats/demo_libre-epubDecompress/OEBPS/chapitre1.xhtml").isFile());

		click(list, "codex://effacerPublication#demo_libre");
		dialog(DialogInterface.BUTTON_POSITIVE);
		click(detail, "codex://telechargerPublication#demo_libre");
		assertTrue(dialog(DialogInterface.BUTTON_POSITIVE).contains("Contes du phare"));
		libre = row("demo_libre");
		assertTrue(libre.isInLibrary() && !libre.isDownloadError());
		assertTrue(last(list).contains("\"id\":\"demo_libre\""));

		click(detail, "codex://evaluationPublication#demo_protege");
		Publication protege = row("demo_protege");
		assertTrue(protege.isEvaluation() && protege.isInLibrary() && !protege.isDownloadError());
		assertTrue(new File(DATA + "evaluation/demo_protege-epubDecompress/OEBPS/chapitre1.xhtml").isFile());
	}

	@Test
	public void titleLinks_goToKioskAndBackHome() {
		startInLibrary();
		WebView title = webView(activity, ViewIdRes.gadgetTitre);
		assertTrue(last(title).contains("Codex_changerTitrePublication("));
		click(title, "codex://ecran#kiosque");
		fade();
		assertTrue(activity.loaded && !activity.initialized);
		assertNotNull(activity.findViewById(ViewIdRes.ecranKiosque));

		click(webView(activity, ViewIdRes.gadgetTitre), "codex://ecran#bibliotheque");
		fade();
		assertTrue(activity.initialized);
		click(webView(activity, ViewIdRes.gadgetTitre), "codex://ecran#accueil");
		fade();
		assertTrue(activity.fullscreen && !activity.initialized);
		assertNotNull(activity.findViewById(ViewIdRes.ecranAccueil));
	}
}
