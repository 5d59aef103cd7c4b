package fr.cynenex.codex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.cynenex.codex.AppRunner;
import fr.cynenex.codex.HostWebView;
import fr.cynenex.codex.PageState;
import fr.cynenex.codex.R;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.autoturn.AutoPageTurner;
import fr.cynenex.codex.gadgets.lecture.ChapterPager;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.reader.CodexReaderMainActivity;
import fr.cynenex.codex.reader.ReaderController;

/** The home screen and account jobs, from the app's start, acting as the user and the pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class HomeJobsTest {

	private CodexReaderMainActivity activity;

	@Before
	public void start() {
		activity = AppRunner.start();
	}

	@After
	public void clear() {
		AppRunner.clearData();
	}

	private WebView web(int frame) {
		return (WebView) ((ViewGroup) activity.findViewById(frame)).getChildAt(0);
	}

	/** The page's part: the link the page at frame sends. */
	private void link(int frame, String url) {
		WebView view = web(frame);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		AppRunner.settle();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String dialogText(int textId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return ((TextView) dialog.findViewById(textId)).getText().toString();
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("MyPrefsFile", 0);
	}

	/** The start: home layout, gadgets bound and loaded, splash gone, catalogue stored. */
	@Test
	public void startShowsHomeHidesSplashAndStoresCatalogue() {
		assertNotNull(activity.findViewById(R.id.ecranAccueil));
		assertTrue(activity.fullscreen);
		assertTrue(activity.callbacks instanceof ReaderController);
		for (int frame : new int[] {R.id.gadgetAccueilInfos, R.id.gadgetBibliotheque, R.id.gadgetAccount, R.id.gadgetAbout}) {
			assertNotNull(web(frame));
		}
		assertEquals("javascript:nonConnecter();", shadowOf(web(R.id.gadgetAccount)).getLastLoadedUrl());
		assertFalse(shown(R.id.splashscreen));
		assertEquals(3, DaoManager.getInstance().getPublicationDao().getAll().size());
		// The page area leaves out the navigation bar measured at this first start.
		assertTrue(PageState.barHeight > 0);
		assertEquals(PageState.portraitWidth - PageState.barHeight, PageState.visibleRect.bottom, 0f);
	}

	/** A rotation reloads the light layout of the new orientation and rebinds the gadgets. */
	@Test
	public void rotationLoadsLightLayoutAndRebindsGadgets() {
		WebView infos = web(R.id.gadgetAccueilInfos);
		RuntimeEnvironment.setQualifiers("+land");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		AppRunner.settle();
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
		assertNull(activity.findViewById(R.id.splashscreen));
		assertSame(infos, web(R.id.gadgetAccueilInfos));
		assertEquals("javascript:Codex_landscape()", shadowOf(infos).getLastLoadedUrl());
	}

	/** The login popup, a known user logged in and shown, an unknown one refused. */
	@Test
	public void loginStoresUserAndShowsItUnknownUserIsRefused() {
		link(R.id.gadgetAccount, "codex://account#seConnecter");
		assertTrue(shown(R.id.popupAuthentification));
		link(R.id.popupAuthentification, "codex://account?user=inconnu%40example.org&password=x#authentification");
		assertEquals(activity.getString(R.string.text_alert_dialog_AuUtilisateur_Echoue),
				dialogText(R.id.TextAlertDialogueAuUtilisateurEchoue));
		assertEquals(activity.getString(R.string.ok),
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertNull(prefs().getString("userId", null));
		link(R.id.popupAuthentification, "codex://account?user=lecteur%40example.org&password=lecture#authentification");
		assertEquals("Jean", prefs().getString("firstname", null));
		assertEquals("lecture", prefs().getString("password", null));
		assertFalse(shown(R.id.popupAuthentification));
		assertTrue(shadowOf(web(R.id.gadgetAccount)).getLastLoadedUrl().contains("connecterEnTanQue"));
	}

	/** A downloaded book's consultation shows in the home library gadget; its link opens it. */
	@Test
	public void recentBookShowsOnHomeAndOpens() {
		activity.callbacks.selectFile("demo_libre"); // the kiosk page's download link
		AppRunner.settle();
		activity.callbacks.flush(); // back home (event 15)
		AppRunner.settle();
		assertTrue(shadowOf(web(R.id.gadgetBibliotheque)).getLastLoadedUrl().contains("\"id\":\"demo_libre\""));
		link(R.id.gadgetBibliotheque, "codex://publication#demo_libre");
		assertTrue(activity.ready);
		assertNotNull(activity.findViewById(R.id.ecranConsultation));
	}

	/** Registration creates and logs in the user; a taken login gets the back office's message. */
	@Test
	public void registerCreatesUserTakenLoginIsRefused() {
		link(R.id.gadgetAccount, "codex://account#creerCompte");
		assertTrue(shown(R.id.popupRegister));
		link(R.id.popupRegister, "codex://account?Login=lecteur%2540example.org&MotDePasse=x&Prenom=A&Nom=B#registration");
		assertEquals(activity.getString(R.string.cet_identifiant_est_deja_declare),
				dialogText(R.id.TextAlertDialogueAuUtilisateurEchoue));
		register("Anne");
		assertEquals("Anne", prefs().getString("firstname", null));
		assertFalse(shown(R.id.popupRegister));
		assertTrue(shadowOf(web(R.id.gadgetAccount)).getLastLoadedUrl().contains("\"firstname\":\"Anne\""));
	}

	private void register(String firstname) {
		link(R.id.gadgetAccount, "codex://account#creerCompte");
		link(R.id.popupRegister, "codex://account?Login=" + System.nanoTime() + "%2540example.org&MotDePasse=secret&Prenom="
				+ firstname + "&Nom=Neuve#registration");
	}

	/** My account shows the stored user; the update popup's submit changes the shown name. */
	@Test
	public void accountShowsUserAndUpdateChangesName() {
		register("Anne");
		String login = prefs().getString("login", null);
		link(R.id.gadgetAccount, "codex://account#voirMonCompte");
		assertTrue(shown(R.id.popupInformation));
		assertTrue(shadowOf(web(R.id.popupInformation)).getLastLoadedUrl().contains("afficherInformation"));
		link(R.id.popupInformation, "codex://account#modifier");
		assertTrue(shadowOf(web(R.id.popupInformation)).getLastLoadedUrl().contains("\"Prenom\":\"Anne\""));
		link(R.id.popupInformation, "codex://account?Login=" + login.replace("@", "%2540")
				+ "&MotDePasseAncient=secret&Prenom=Annie&Nom=Neuve#updateUserInfos");
		assertEquals("Annie", prefs().getString("firstname", null));
		assertFalse(shown(R.id.popupInformation));
		assertTrue(shadowOf(web(R.id.gadgetAccount)).getLastLoadedUrl().contains("\"firstname\":\"Annie\""));
	}

	/** The forgot-password popup opens; its submit sends the request and confirms. */
	@Test
	public void forgotPasswordOpensPopupAndConfirms() {
		link(R.id.gadgetAccount, "codex://account#motDePasseOublier");
		assertTrue(shown(R.id.popupForgetPassword));
		link(R.id.popupForgetPassword, "codex://account?email=inconnu%40example.org#forgotPassword");
		assertEquals(activity.getString(R.string.erreur_de_connexion),
				dialogText(R.id.TextAlertDialogueAuUtilisateurEchoue));
		link(R.id.popupForgetPassword, "codex://account?email=lecteur%40example.org#forgotPassword");
		assertEquals(activity.getString(R.string.text_alert_dialog_mot_passe_envoyer),
				dialogText(R.id.TextAlertMotPasseEnvoyer));
	}

	/** Log out asks first; cancel keeps the user, confirm clears it, purges and syncs again. */
	@Test
	public void logoutClearsUserAndPurgesAccountBooks() {
		link(R.id.gadgetAccount, "codex://account#seConnecter");
		link(R.id.popupAuthentification, "codex://account?user=lecteur%40example.org&password=lecture#authentification");
		activity.callbacks.selectFile("demo_libre");
		AppRunner.settle();
		String name = DaoManager.getInstance().getPublicationDao().getByPublicationId("demo_libre").getPublicationName();
		File files = new File("/data/data/" + activity.getPackageName() + "/achats/" + name);
		assertTrue(files.exists());
		link(R.id.gadgetAccount, "codex://account#seDeConnecter");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRunner.settle();
		assertEquals("Jean", prefs().getString("firstname", null));
		link(R.id.gadgetAccount, "codex://account#seDeConnecter");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.settle();
		assertNull(prefs().getString("firstname", null));
		assertNotNull(prefs().getString("uuid", null));
		assertFalse(files.exists());
		assertTrue(shadowOf(web(R.id.gadgetAccount)).getLastLoadedUrl().contains("nonConnecter()"));
		assertEquals(3, DaoManager.getInstance().getPublicationDao().getAll().size());
	}

	/** The about image shows the about panel with the version; its close image hides it. */
	@Test
	public void aboutShowsVersionAndCloses() {
		activity.findViewById(R.id.imageAbout).performClick();
		assertTrue(shown(R.id.gadgetAbout));
		assertTrue(shadowOf(web(R.id.gadgetAbout)).getLastLoadDataWithBaseURL().data.contains("Version 1.0 (build 1)"));
		activity.findViewById(R.id.closePopup).performClick();
		assertFalse(shown(R.id.gadgetAbout));
	}

	/** The auto page-turn runnable, started as setupContent does, opens the owned book and turns pages. */
	@Test
	@SuppressWarnings("removal")
	public void autoPageTurnerOpensOwnedBookAndTurnsPages() throws InterruptedException {
		assertEquals("false", activity.getString(R.string.test_all_app));
		activity.callbacks.selectFile("demo_libre");
		AppRunner.settle();
		Thread turner = new Thread(new AutoPageTurner());
		turner.start();
		long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end && !(activity.ready && SessionState.getInstance().streamTracker.getPanel()
				.getLectureController().getPageState().lastDirection == ChapterPager.DIRECTION_NEXT)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		turner.stop(); // it loops for ever; interrupting only cuts one of its sleeps
		turner.join();
		AppRunner.settle();
		assertEquals("demo_libre", SessionState.getInstance().getCurrentSource().getPublicationId());
		assertEquals(ChapterPager.DIRECTION_NEXT, SessionState.getInstance().streamTracker.getPanel()
				.getLectureController().getPageState().lastDirection);
	}
}
