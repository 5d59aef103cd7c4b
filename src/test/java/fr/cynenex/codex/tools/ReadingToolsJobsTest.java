package fr.cynenex.codex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.cynenex.codex.AppRunner;
import fr.cynenex.codex.HostWebView;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.ReaderJsBridge;
import fr.cynenex.codex.gadgets.listAnnotations.NotesJsInterface;
import fr.cynenex.codex.gadgets.search.SearchThread;
import fr.cynenex.codex.model.Annotation;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.reader.CodexReaderMainActivity;

/**
 * The reading screen's tools, each from the app's start on demo_libre, downloaded as
 * the kiosk's download dialog does and opened by the library's link; the test plays the part of
 * the gadget pages and of the reading page (their links and JS bridge calls).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class ReadingToolsJobsTest {

	private CodexReaderMainActivity activity;
	private GadgetManager2 panel;
	private SessionState session;

	@After
	public void clear() {
		AppRunner.clearData();
	}

	/** Starts the app, downloads demo_libre (ReaderController.selectFile) and opens it. */
	private void open() {
		activity = AppRunner.start();
		activity.callbacks.selectFile("demo_libre");
		AppRunner.settle();
		reopen();
	}

	/** The library's link codex://publication#demo_libre: event 16; the first page is then shown. */
	private void reopen() {
		EventHub.getInstance().textChannel.publish(new Event<String>("demo_libre", 16));
		AppRunner.settle();
		session = SessionState.getInstance();
		panel = session.streamTracker.getPanel();
		pageShown();
	}

	/** The reading page's script once a page is laid out: the ids before its right edge. */
	private void pageShown() {
		reader().getAncreLaPlusProche("");
		AppRunner.settle();
	}

	private LectureController lecture() {
		return panel.getLectureController();
	}

	private ReaderJsBridge reader() {
		return (ReaderJsBridge) shadowOf(lecture().getActiveLayout()).getJavascriptInterface("JSInterface");
	}

	private WebView page(int frame) {
		return (WebView) ((ViewGroup) activity.findViewById(frame)).getChildAt(0);
	}

	/** A page's link, through the client of its WebView. */
	private static void link(WebView view, String url) {
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		AppRunner.settle();
	}

	private void tool(String action) {
		link(page(ViewIdRes.gadgetOutils), "codex://action#" + action);
	}

	private static String last(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	/** Time passing: the count updates are posted 100 ms later. */
	private static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void swipe(View view) {
		long t = SystemClock.uptimeMillis();
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_UP, 50 } }) {
			MotionEvent event = MotionEvent.obtain(t, t += 10, (int) step[0], step[1], 10, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		AppRunner.settle();
	}

	private boolean shown(int flipper) {
		return activity.findViewById(flipper).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tableOfContentsShowsEntriesMarksChapterAndOpensAtAnchor() {
		open();
		WebView toc = page(ViewIdRes.gadgetSommaire);
		assertTrue(shadowOf(toc).getLastLoadDataWithBaseURL().data.contains(
				"<li class=\"\" data=\"href : 'chapitre2.xhtml', key : 'chapitre2.xhtml'\">La tempête</li>"));
		tool("alternerSommaire");
		assertTrue(shown(ViewIdRes.viewFlipperSommaire));
		assertEquals("javascript: Codex_activerNoeudEtOuvrir('chapitre1.xhtml');", last(toc));
		tool("alternerSommaire");
		assertFalse(session.isStopped());
		tool("alternerSommaire");
		assertTrue(session.isStopped());

		link(toc, "codex://page/chapitre2.xhtml#fin");
		assertEquals(1, lecture().getCurrentPage());
		assertEquals("fin", lecture().getActiveLayout().getAncre());
		pageShown();
		assertEquals("javascript: Codex_activerNoeudEtOuvrir('chapitre2.xhtml');", last(toc));
		assertFalse(session.isStopped());

		// A link to a file of the publication opens it here, not in another app.
		link(toc, "file://" + session.listener.getPath() + session.listener.getContent() + "/chapitre1.xhtml#debut");
		assertEquals(0, lecture().getCurrentPage());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void bookmarkIsAddedListedChosenKeptAndSwipedAway() {
		open();
		activity.findViewById(ViewIdRes.imageViewSignetInactifGauche)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppRunner.settle();
		assertEquals("javascript: Codex_getTextAt(0,0);", last(lecture().getActiveLayout()));
		reader().getText("Chaque soir, le gardien montait les cent marches du phare.");
		AppRunner.settle();
		assertEquals(1, DaoManager.getInstance().getItemDao().getAllByPublication(session.currentSource).size());
		assertTrue(last(page(ViewIdRes.gadgetTableSignet)).contains("\"extrait\":\"Chaque soir, le gardien montait"));

		link(page(ViewIdRes.gadgetTitre), "codex://ecran#accueil");
		reopen();
		WebView list = page(ViewIdRes.gadgetTableSignet);
		assertEquals(1, session.items.size());
		assertTrue(last(list).contains("\"extrait\":\"Chaque soir") && last(list).contains("Codex_highlightSignet"));

		link(page(ViewIdRes.gadgetSommaire), "codex://page/chapitre2.xhtml");
		assertEquals(1, lecture().getCurrentPage());
		link(list, "codex://signet#0,0");
		assertEquals(0, lecture().getCurrentPage());

		swipe(list);
		assertEquals("javascript: Codex_afficherSupprimerSignets();", last(list));
		link(list, "codex://supprimerSignet#0,0");
		assertEquals(0, DaoManager.getInstance().getItemDao().getAllByPublication(session.currentSource).size());
		assertEquals(0, session.items.size());
	}

	@Test
	public void noteIsMadeListedChosenEditedSharedAndDeleted() {
		open();
		WebView text = lecture().getActiveLayout();
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 10, 0));
		shadowOf(text).getOnLongClickListener().onLongClick(text);
		AppRunner.settle();
		reader().getSelection("0", "10", "200", "100", "220", "-1");
		AppRunner.settle();
		activity.findViewById(ViewIdRes.buttonAnnotation).performClick();
		AppRunner.settle();
		WebView editor = page(ViewIdRes.gadgetBlocnotes);
		assertTrue(activity.findViewById(ViewIdRes.gadgetBlocnotes).getVisibility() == View.VISIBLE);
		NotesJsInterface notesPage = (NotesJsInterface) shadowOf(editor).getJavascriptInterface("JSInterfaceAnnotation");
		link(editor, "codex://action#enregistrerNotes");
		assertEquals("javascript:Codex_recupererNote()", last(editor));
		notesPage.recupererNote("Ma note");
		AppRunner.settle();
		assertEquals("javascript: Codex_AnnoterSelection('-1');", last(text));
		reader().ajouterAnnotation("20_35_-1::le gardien montait");
		AppRunner.settle();
		Annotation note = DaoManager.getInstance().getAnnotationDao().getAllByPublication(session.currentSource).get(0);
		assertEquals("Ma note", note.getNote());
		assertEquals("le gardien montait", note.getText());
		assertTrue(last(page(ViewIdRes.gadgetListAnnotations)).contains("\"commentaire\":\"Ma note\""));

		link(page(ViewIdRes.gadgetTitre), "codex://ecran#accueil");
		reopen();
		reader().getOffsetWidth("300");
		AppRunner.settle();
		assertEquals("javascript: Codex_AnnoterSelectionStartEnd(20,35, '-1');", last(text));
		WebView list = page(ViewIdRes.gadgetListAnnotations);
		link(page(ViewIdRes.gadgetSommaire), "codex://page/chapitre2.xhtml");
		link(list, "codex://elementAnnotation#0::20_35_-1");
		assertEquals(0, lecture().getCurrentPage());
		assertTrue(lecture().isAnchorPending());

		activity.findViewById(ViewIdRes.buttonAnnotation).performClick();
		link(editor, "codex://action#masquerNotes");
		link(text, "codex://annotation#20_35_-1");
		assertEquals("Codex_affecterNote('Ma+note')", shadowOf(editor).getLastEvaluatedJavascript());
		link(editor, "codex://action#enregistrerNotes");
		notesPage.recupererNote("Note changée");
		AppRunner.settle();
		assertEquals("Note changée", DaoManager.getInstance().getAnnotationDao().getAllByPublication(session.currentSource).get(0).getNote());

		tool("envoyerAnnotations");
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Mes notes sur « Contes du phare »", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Chapitre 0 : Note changée"));

		swipe(list);
		assertEquals("javascript: Codex_afficherSupprimer();", last(list));
		link(list, "codex://supprimerElement#0,20_35_-1");
		assertEquals("javascript: Codex_supprimerAnnotation('20_35_-1');", last(text));
		assertTrue(DaoManager.getInstance().getAnnotationDao().getAllByPublication(session.currentSource).isEmpty());
	}

	@Test
	public void searchFindsCountsStepsClearsAndStopsWhenTheBookIsLeft() {
		open();
		tool("afficherRecherche");
		assertTrue(shown(ViewIdRes.viewFlipperRecherche));
		link(page(ViewIdRes.gadgetOutils), "codex://action?k=gardien#lancerRecherche");
		later();
		WebView results = page(ViewIdRes.gadgetRecherche);
		WebView header = page(ViewIdRes.gadgetRechercheEnTete);
		assertEquals("javascript: Codex_majNbOccurrences('3');", last(header));
		link(results, "codex://rechercheChangeOccurrenceCourante/chapitre2.xhtml#Codex_SearchOccurence_0::2");
		assertEquals("javascript: Codex_HighlightCurrentKeyword('2','true');", last(results));
		assertEquals(1, lecture().getCurrentPage());
		assertEquals("Codex_SearchOccurence_0::2", lecture().getSearchQuery());
		link(header, "codex://action#allerRecherchePrecedent");
		assertEquals("javascript: Codex_HighlightCurrentKeyword('1','true');", last(results));
		assertEquals(0, lecture().getCurrentPage());
		reader().HighlightStartAndKeyword();
		AppRunner.settle();
		assertEquals("javascript: Codex_HighlightCurrentKeyword('1');", last(lecture().getActiveLayout()));
		link(results, "codex://action#allerRechercheSuivant");
		assertEquals(1, lecture().getCurrentPage());
		assertEquals("Codex_SearchOccurence_0::2", lecture().getSearchQuery());

		link(page(ViewIdRes.gadgetOutils), "codex://action?k=#lancerRecherche");
		later();
		assertEquals("javascript: Codex_majNbOccurrences('0');", last(header));
		assertEquals("", lecture().getSearchText());

		link(page(ViewIdRes.gadgetOutils), "codex://action?k=phare#lancerRecherche");
		later();
		assertEquals("javascript: Codex_majNbOccurrences('1');", last(header));
		SearchThread search = panel.getToolsController().getSearchThread();
		link(page(ViewIdRes.gadgetTitre), "codex://ecran#accueil");
		later();
		assertTrue(search.isDone());
		assertEquals(-1, search.getSearchRun().getPosition());
		assertEquals("", lecture().getSearchText());
	}

	@Test
	public void articleSearchFindsIndexedArticlesAndOpensTheChosenOne() {
		open();
		WebView results = page(ViewIdRes.gadgetRecherche);
		link(page(ViewIdRes.gadgetOutils), "codex://action?k=hiver#lancerRecherche");
		later();
		assertEquals("javascript:Codex_majNbOccurencesArticle('1')", last(results));
		link(results, "codex://article/chapitre2.xhtml");
		assertEquals(1, lecture().getCurrentPage());
	}

	@Test
	public void toolsReachTheirPanelsAndTheReadingHistory() {
		open();
		boolean toolsOpen = session.isHidden();
		tool("alternerOutils");
		assertEquals(!toolsOpen, session.isHidden());
		tool("alternerSommaire");
		assertTrue(shown(ViewIdRes.viewFlipperSommaire));
		tool("alternerSignets");
		assertTrue(shown(ViewIdRes.viewFlipperSignets));
		tool("alternerListeAnnotations");
		assertTrue(shown(ViewIdRes.viewFlipperListAnnotations));
		assertFalse(session.isFinished());
		tool("afficherRecherche");
		assertTrue(shown(ViewIdRes.viewFlipperRecherche));
		assertFalse(session.isBuffering());
		int size = session.currentItem.getFontSize();
		tool("policePlus");
		assertEquals(size + 2, session.currentItem.getFontSize());
		tool("policeMoins");
		assertEquals(size + 1, session.currentItem.getFontSize());

		link(page(ViewIdRes.gadgetSommaire), "codex://page/chapitre2.xhtml");
		pageShown();
		tool("allerHistoriquePrecedent");
		assertEquals(0, lecture().getCurrentPage());
		assertEquals("javascript: Codex_activerNoeudEtOuvrir('chapitre1.xhtml');", last(page(ViewIdRes.gadgetSommaire)));
		tool("allerHistoriqueSuivant");
		assertEquals(1, lecture().getCurrentPage());
		assertEquals("javascript: Codex_EtatPrecedentSuivant(true,false);", last(page(ViewIdRes.gadgetOutils)));
	}
}
