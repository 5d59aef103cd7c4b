package fr.cynenex.codex.reading;

import fr.cynenex.codex.AppRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.cynenex.codex.R;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.gadgets.GadgetManager2;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;
import fr.cynenex.codex.gadgets.navigationBar.CustomSeekBarNavigation;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.ReadingPosition;
import fr.cynenex.codex.reader.CodexReaderMainActivity;

/** Reading jobs on reflowable books (demo_libre, demo_protege) and the navigation bar. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {

	@After
	public void tearDown() {
		ReadingSteps.done();
	}

	@Test
	public void opensAtSavedPositionDecryptingTheChapter() throws Exception {
		CodexReaderMainActivity activity = ReadingSteps.start("demo_protege");
		// Left by an earlier reading: the second chapter (encrypted), its second page.
		DaoManager.getInstance().getReadingPositionDao().insert(new ReadingPosition("", "", 1, 1, "demo_protege", 36));
		ReadingSteps.open("demo_protege");
		LectureController lecture = ReadingSteps.lecture();
		PageWebView page = lecture.getActiveLayout();
		assertEquals(1, lecture.getCurrentPage());
		assertTrue(html(page).contains("<h1>Semer</h1>"));
		assertTrue(html(page).contains("Consultation/scriptsCodex.js"));
		assertEquals(View.INVISIBLE, page.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(ViewIdRes.progressBar1).getVisibility());

		ReadingSteps.chapterLoaded(600);
		assertEquals(1, lecture.getPageState().getCurrentPage());
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(ViewIdRes.progressBar1).getVisibility());
	}

	@Test
	public void turnsPagesAcrossChaptersWithStartAndEndToasts() throws Exception {
		ReadingSteps.start("demo_fixe", "demo_libre");
		// Tapped past the fixed-layout book's last spread first: the next book still turns.
		ReadingSteps.open("demo_fixe");
		for (int turn = 0; turn < 2; turn++) {
			ReadingSteps.pagesReady(ReadingSteps.lecture());
			tap(ReadingSteps.lecture().getRightZone());
		}
		leaveFor("bibliotheque");
		ReadingSteps.open("demo_libre");
		ReadingSteps.chapterLoaded(600);
		LectureController lecture = ReadingSteps.lecture();
		swipe(-200);
		assertEquals(1, lecture.getPageState().getCurrentPage());
		assertEquals(320, lecture.getActiveLayout().getScrollX());
		tap(lecture.getLeftZone());
		assertEquals(0, lecture.getActiveLayout().getScrollX());
		tap(lecture.getLeftZone());
		assertEquals("Debut de la consultation", ShadowToast.getTextOfLatestToast());
		swipe(-200);
		tap(lecture.getRightZone());
		assertEquals(1, lecture.getCurrentPage());
		ReadingSteps.chapterLoaded(600);
		assertEquals(0, lecture.getPageState().getCurrentPage());
		tap(lecture.getRightZone());
		tap(lecture.getRightZone());
		assertEquals("Fin de la consultation", ShadowToast.getTextOfLatestToast());
		swipe(200);
		swipe(200);
		assertEquals(0, lecture.getCurrentPage());
		ReadingSteps.chapterLoaded(600);
		ReadingSteps.later(150);
		assertEquals(1, lecture.getPageState().getCurrentPage());
	}

	@Test
	public void navigationBarShowsTheRangeAndGoesThere() throws Exception {
		CodexReaderMainActivity activity = ReadingSteps.start("demo_fixe");
		ReadingSteps.open("demo_fixe");
		GadgetManager2 panel = SessionState.getInstance().streamTracker.getPanel();
		CustomSeekBarNavigation bar = panel.getNavigationBar();
		assertEquals("3", ((TextView) activity.findViewById(ViewIdRes.textView_total_page)).getText().toString());
		long t = 0;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() - 5, 20, 0));
		assertEquals(View.VISIBLE, activity.findViewById(ViewIdRes.relativeLyout_navigation_page_tooltip).getVisibility());
		assertEquals("2 - 3", ((TextView) activity.findViewById(ViewIdRes.textView_navigation_page_tooltip)).getText().toString());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() - 5, 20, 0));
		AppRunner.settle();
		assertEquals(1, ReadingSteps.lecture().getLeftWebView().getPageNumber());
		assertTrue(html(ReadingSteps.lecture().getLeftWebView()).contains("<h1>Le port</h1>"));

		View layout = activity.findViewById(ViewIdRes.navigationBarGadget);
		WebView title = panel.getTitleView().getWebView();
		shadowOf(title).getWebViewClient().shouldOverrideUrlLoading(title, "codex://action#alternerOutils");
		ReadingSteps.later(1000);
		assertEquals(View.INVISIBLE, layout.getVisibility());
		shadowOf(title).getWebViewClient().shouldOverrideUrlLoading(title, "codex://action#alternerOutils");
		ReadingSteps.later(1000);
		assertEquals(View.VISIBLE, layout.getVisibility());
	}

	@Test
	public void positionIsSavedOnLeavingAndReopeningReturnsThere() throws Exception {
		CodexReaderMainActivity activity = ReadingSteps.start("demo_libre");
		ReadingSteps.open("demo_libre");
		ReadingPosition stored = DaoManager.getInstance().getReadingPositionDao().getByPublication(SessionState.getInstance().currentSource);
		assertEquals(0, stored.getChapterNumber());
		ReadingSteps.chapterLoaded(600);
		swipe(-200);
		assertEquals(1, saved().getPageNumber());

		leaveFor("bibliotheque");
		assertTrue(activity.initialized);
		ReadingSteps.open("demo_libre");
		assertTrue(html(ReadingSteps.lecture().getActiveLayout()).contains("<h1>Le gardien</h1>"));
		ReadingSteps.chapterLoaded(600);
		assertEquals(1, ReadingSteps.lecture().getPageState().getCurrentPage());

		tap(ReadingSteps.lecture().getRightZone());
		leaveFor("accueil");
		assertTrue(activity.fullscreen);
		assertEquals(1, saved().getChapterNumber());
		ReadingSteps.open("demo_libre");
		assertEquals(1, ReadingSteps.lecture().getCurrentPage());
		ReadingSteps.chapterLoaded(600);
		swipe(-200);
		leaveFor("kiosque");
		assertTrue(activity.loaded);
		assertEquals(1, saved().getPageNumber());
	}

	@Test
	public void linksGoToChapterAnchorPopupsAndOut() throws Exception {
		CodexReaderMainActivity activity = ReadingSteps.start("demo_protege");
		ReadingSteps.open("demo_protege");
		ReadingSteps.chapterLoaded(600);
		PageWebView page = ReadingSteps.lecture().getActiveLayout();
		String folder = shadowOf(page).getLastLoadDataWithBaseURL().baseUrl;
		link(page, folder + "chapitre2.xhtml#fin");
		assertEquals(1, ReadingSteps.lecture().getCurrentPage());
		ReadingSteps.chapterLoaded(1500);
		assertEquals("javascript:Codex_positionAncre('#fin')", shadowOf(page).getLastLoadedUrl());
		ReadingSteps.bridge(page).getPositionAncre("1000");
		AppRunner.settle();
		assertEquals(3, ReadingSteps.lecture().getPageState().getCurrentPage());

		link(page, folder + "nav.xhtml#toc");
		WebView popup = (WebView) ((ViewGroup) activity.findViewById(ViewIdRes.gadgetPopup)).getChildAt(0);
		assertTrue(shadowOf(popup).getLastLoadDataWithBaseURL().data.contains("<nav"));
		shadowOf(popup).getWebViewClient().onPageFinished(popup, "about:blank");
		AppRunner.settle();
		assertEquals(View.VISIBLE, activity.findViewById(ViewIdRes.relativeLayoutPopup).getVisibility());

		link(page, "codex://imageZoom#x=" + folder + "images/couverture.png");
		WebView zoom = (WebView) ((ViewGroup) activity.findViewById(ViewIdRes.gadgetPopupZoom)).getChildAt(0);
		assertTrue(shadowOf(zoom).getLastLoadDataWithBaseURL().data.contains("src=\"" + folder + "images/couverture.png\""));
		assertEquals(View.VISIBLE, activity.findViewById(ViewIdRes.relativeLayoutPopupZoom).getVisibility());

		link(page, "https://example.org/jardin");
		Intent out = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://example.org/jardin", out.getDataString());
	}

	@Test
	public void selectionMenuStartsANote() throws Exception {
		CodexReaderMainActivity activity = ReadingSteps.start("demo_libre");
		ReadingSteps.open("demo_libre");
		ReadingSteps.chapterLoaded(600);
		PageWebView page = ReadingSteps.lecture().getActiveLayout();
		ReadingSteps.bridge(page).getSelection("0", "10", "20", "100", "40", "-1");
		AppRunner.settle();
		View button = activity.findViewById(ViewIdRes.buttonAnnotation);
		assertEquals(View.VISIBLE, button.getVisibility());
		// The WebView starts its text selection mode; the activity puts its own menu in it.
		ActionMode mode = page.startActionMode(new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
			public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
			public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
			public void onDestroyActionMode(ActionMode m) { }
		});
		assertEquals(1, mode.getMenu().size());
		assertTrue(mode.getMenu().performIdentifierAction(R.id.annotation, 0));
		AppRunner.settle();
		assertEquals(View.VISIBLE, activity.findViewById(ViewIdRes.gadgetBlocnotes).getVisibility());
		assertEquals(View.INVISIBLE, button.getVisibility());
	}

	@Test
	public void rotationKeepsThePlaceInSingleOrDoublePage() throws Exception {
		CodexReaderMainActivity activity = ReadingSteps.start("demo_libre");
		ReadingSteps.open("demo_libre");
		ReadingSteps.chapterLoaded(1500);
		swipe(-200);
		swipe(-200);
		LectureController lecture = ReadingSteps.lecture();
		assertEquals(1f, lecture.getActiveLayout().getScaleX(), 0f);

		rotate(activity, "+land");
		assertEquals(0, SessionState.getInstance().selectedIndex);
		assertEquals(lecture.getActiveLayout().getParent(), activity.findViewById(ViewIdRes.gadgetLecture));
		// The two-page-wide view is scaled down to show the spread.
		assertTrue(lecture.getActiveLayout().getScaleX() < 1f);
		assertEquals(2, lecture.getPageState().getCurrentPage());
		assertEquals(640, lecture.getActiveLayout().getScrollX());

		rotate(activity, "+port");
		assertEquals(1f, lecture.getActiveLayout().getScaleX(), 0f);
		assertEquals(2, lecture.getPageState().getCurrentPage());
		assertEquals(2, saved().getPageNumber());
	}

	private static String html(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private static ReadingPosition saved() {
		return DaoManager.getInstance().getReadingPositionDao().getByPublication(SessionState.getInstance().currentSource);
	}

	private static void tap(View zone) {
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 100, 0));
		AppRunner.settle();
	}

	/** A fling over the touch layer, dx pixels in 40 ms (negative: towards the next page). */
	private static void swipe(int dx) {
		View layer = SessionState.getInstance().streamTracker.getPanel().getTouchEvent();
		float x = dx < 0 ? 260 : 60;
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 200, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + dx / 2, 200, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x + dx, 200, 0));
		AppRunner.settle();
	}

	/** The page's link as the WebView hands it to its client. */
	private static void link(WebView page, String url) {
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
		AppRunner.settle();
	}

	/** The title bar's codex://ecran link: the screen fades out, then the screen changes. */
	private static void leaveFor(String screen) {
		WebView title = SessionState.getInstance().streamTracker.getPanel().getTitleView().getWebView();
		shadowOf(title).getWebViewClient().shouldOverrideUrlLoading(title, "codex://ecran#" + screen);
		ReadingSteps.later(1000);
	}

	private static void rotate(CodexReaderMainActivity activity, String orientation) {
		RuntimeEnvironment.setQualifiers(orientation);
		Configuration configuration = activity.getResources().getConfiguration();
		activity.onConfigurationChanged(configuration);
		AppRunner.settle();
	}
}
