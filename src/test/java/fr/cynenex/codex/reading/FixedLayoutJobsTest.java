package fr.cynenex.codex.reading;

import fr.cynenex.codex.AppRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.cynenex.codex.PageState;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.ViewIdRes;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.dynamiqueLayout.PageWebView;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.reader.CodexReaderMainActivity;

/** The pre-paginated book (demo_fixe): spread, single page, zoom; and the font size actions. */
@RunWith(RobolectricTestRunner.class)
public class FixedLayoutJobsTest {

	@After
	public void tearDown() {
		ReadingSteps.done();
	}

	@Test
	public void landscapeShowsTwoPagesSideBySide() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		CodexReaderMainActivity activity = ReadingSteps.start("demo_fixe");
		ReadingSteps.open("demo_fixe");
		LectureController lecture = ReadingSteps.lecture();
		assertTrue(lecture.isDualPane());
		// The first page stands alone on the right of the first spread.
		assertEquals("about:blank", shadowOf(lecture.getLeftWebView()).getLastLoadedUrl());
		assertTrue(html(lecture.getRightWebView()).contains("<h1>La plage</h1>"));
		assertTrue(html(lecture.getRightWebView()).contains("Consultation/codex_fixed_layout.css"));
		ReadingSteps.pagesReady(lecture);
		assertEquals(View.VISIBLE, activity.findViewById(ViewIdRes.globalFixedLayout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(ViewIdRes.gadgetLecture).getVisibility());
		View left = (View) lecture.getLeftWebView().getParent();
		View right = (View) lecture.getRightWebView().getParent();
		assertEquals(left.getX() + left.getLayoutParams().width, right.getX(), 0f);

		tap(lecture.getRightZone());
		assertEquals(1, lecture.getLeftWebView().getPageNumber());
		assertTrue(html(lecture.getLeftWebView()).contains("<h1>Le port</h1>"));
		ReadingSteps.pagesReady(lecture);
		tap(lecture.getRightZone());
		tap(lecture.getLeftZone());
		assertEquals(0, lecture.getRightWebView().getPageNumber());

		// A search result on the right page is already in view, so its highlight stays on.
		SessionState session = SessionState.getInstance();
		lecture.openSearchResult(session.listener.getPath() + session.listener.getContent() + "/page1.xhtml",
				"Codex_SearchOccurence_0::1");
		assertTrue(lecture.isHighlightActive());
	}

	@Test
	public void portraitShowsOnePage() throws Exception {
		ReadingSteps.start("demo_fixe");
		ReadingSteps.open("demo_fixe");
		LectureController lecture = ReadingSteps.lecture();
		ReadingSteps.pagesReady(lecture);
		// The spread is two screens wide; it is moved so that the first page fills the screen.
		float shift = lecture.getPageContainer().getX();
		View left = (View) lecture.getLeftWebView().getParent();
		View right = (View) lecture.getRightWebView().getParent();
		assertTrue(shift + left.getX() < 0);
		assertTrue(shift + right.getX() >= 0);
		assertTrue(shift + right.getX() + right.getLayoutParams().width <= PageState.portraitWidth);
		tap(lecture.getRightZone());
		ReadingSteps.pagesReady(lecture);
		assertEquals(left.getLayoutParams().width, left.getWidth());
	}

	@Test
	public void pinchAndDoubleTapZoomWithinBoundsAndBack() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		CodexReaderMainActivity activity = ReadingSteps.start("demo_fixe");
		ReadingSteps.open("demo_fixe");
		ReadingSteps.pagesReady(ReadingSteps.lecture());
		View layer = activity.findViewById(ViewIdRes.frameEventFixed);
		View page = activity.findViewById(ViewIdRes.frameLayoutLeft);
		int width = page.getLayoutParams().width;
		doubleTap(layer, 0);
		assertEquals(2 * width, page.getLayoutParams().width);
		doubleTap(layer, 1000);
		assertEquals(width, page.getLayoutParams().width);
		pinch(layer, 2000, 100, 150);
		assertEquals((int) (1.5 * width), page.getLayoutParams().width);
		pinch(layer, 3000, 50, 200);
		assertEquals((int) (1.5 * width), page.getLayoutParams().width);
		pinch(layer, 4000, 150, 80);
		assertEquals(width, page.getLayoutParams().width);
	}

	@Test
	public void fontSizeActionsResizeTheText() throws Exception {
		ReadingSteps.start("demo_libre");
		ReadingSteps.open("demo_libre");
		ReadingSteps.chapterLoaded(600);
		PageWebView page = ReadingSteps.lecture().getActiveLayout();
		WebView tools = SessionState.getInstance().streamTracker.getPanel().getToolsController().getWebView();
		shadowOf(tools).getWebViewClient().shouldOverrideUrlLoading(tools, "codex://action#policePlus");
		AppRunner.settle();
		assertEquals(38, page.getSettings().getDefaultFontSize());
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("JSInterface.calculNombrePage"));
		ReadingSteps.bridge(page).calculNombrePage("1000");
		AppRunner.settle();
		assertEquals(4, ReadingSteps.lecture().getPageState().getPageCount());
		shadowOf(tools).getWebViewClient().shouldOverrideUrlLoading(tools, "codex://action#policeMoins");
		AppRunner.settle();
		assertEquals(37, page.getSettings().getDefaultFontSize());
		ReadingSteps.lecture().getRightZone().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
		AppRunner.settle();
		assertEquals(37, DaoManager.getInstance().getReadingPositionDao().getByPublication(SessionState.getInstance().currentSource).getFontSize());
	}

	private static String html(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private static void tap(View zone) {
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		zone.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 100, 0));
		AppRunner.settle();
	}

	private static void doubleTap(View layer, long t) {
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 235, 100, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 235, 100, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 235, 100, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 180, MotionEvent.ACTION_UP, 235, 100, 0));
		AppRunner.settle();
	}

	/** One finger stays at x 200, the other moves from 200 + from to 200 + to. */
	private static void pinch(View layer, long t, float from, float to) {
		MotionEvent.PointerProperties[] fingers = {finger(0), finger(1)};
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		layer.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, fingers, 200));
		layer.dispatchTouchEvent(event(t + 10, MotionEvent.ACTION_POINTER_DOWN | second, fingers, 200, 200 + from));
		layer.dispatchTouchEvent(event(t + 20, MotionEvent.ACTION_MOVE, fingers, 200, 200 + from));
		layer.dispatchTouchEvent(event(t + 30, MotionEvent.ACTION_MOVE, fingers, 200, 200 + to));
		layer.dispatchTouchEvent(event(t + 40, MotionEvent.ACTION_POINTER_UP | second, fingers, 200, 200 + to));
		layer.dispatchTouchEvent(event(t + 50, MotionEvent.ACTION_UP, fingers, 200));
		AppRunner.settle();
	}

	private static MotionEvent.PointerProperties finger(int id) {
		MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
		finger.id = id;
		finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
		return finger;
	}

	private static MotionEvent event(long t, int action, MotionEvent.PointerProperties[] fingers, float... xs) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(t - t % 1000, t, action, xs.length, fingers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
