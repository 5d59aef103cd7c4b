package fr.cynenex.codex.reading;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import fr.cynenex.codex.AppRunner;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventHub;
import fr.cynenex.codex.gadgets.lecture.LectureController;
import fr.cynenex.codex.gadgets.lecture.ReaderJsBridge;
import fr.cynenex.codex.reader.CodexReaderMainActivity;

/**
 * What the reading tests share: a start of the app on a device of its own, the books it
 * owns downloaded through the app, opening a book by the library link, and the page script's part
 * (the JSInterface calls a loaded reading page makes).
 */
final class ReadingSteps {

	/** The test device's ANDROID_ID: the purchases added here name it, so they stay ours. */
	static final String DEVICE = "lecture-tests";

	private ReadingSteps() {
	}

	/**
	 * Starts the app, then downloads each book the way a purchase ends, ReaderController.selectFile,
	 * after the back office records it.
	 */
	static CodexReaderMainActivity start(String... books) throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		for (String book : books) {
			AppRunner.backOffice().addPurchase(DEVICE, book);
		}
		CodexReaderMainActivity activity = AppRunner.start();
		AppRunner.settle();
		for (String book : books) {
			activity.callbacks.selectFile(book);
			AppRunner.settle();
		}
		return activity;
	}

	/** The library's link to a book, codex://publication#id, becomes event 16. */
	static void open(String id) {
		EventHub.getInstance().textChannel.publish(new Event<String>(id, 16));
		AppRunner.settle();
	}

	static LectureController lecture() {
		return SessionState.getInstance().streamTracker.getPanel().getLectureController();
	}

	static ReaderJsBridge bridge(WebView view) {
		return (ReaderJsBridge) shadowOf(view).getJavascriptInterface("JSInterface");
	}

	/**
	 * Robolectric's WebView keeps no frame (its setFrame goes to a provider that does nothing), so
	 * the view gets the size its layout parameters give, as on a device.
	 */
	static void sized(View view) {
		ReflectionHelpers.setField(View.class, view, "mRight", view.getLayoutParams().width);
		ReflectionHelpers.setField(View.class, view, "mBottom", view.getLayoutParams().height);
	}

	/**
	 * The reflowable page's script once loaded: commonScripts.js calls readyPage, which asks
	 * Codex_getLargeurTotale, which answers getOffsetWidth with the content width (CSS px).
	 */
	static void chapterLoaded(int contentWidth) {
		LectureController lecture = lecture();
		sized(lecture.getActiveLayout());
		bridge(lecture.getActiveLayout()).readyPage();
		AppRunner.settle();
		bridge(lecture.getActiveLayout()).getOffsetWidth(String.valueOf(contentWidth));
		AppRunner.settle();
	}

	/** Each loaded fixed page's script (commonScripts.js) calls readyPage. */
	static void pagesReady(LectureController lecture) {
		bridge(lecture.getLeftWebView()).readyPage();
		bridge(lecture.getRightWebView()).readyPage();
		AppRunner.settle();
	}

	/** Lets ms of the app's clock pass (delayed posts, animations), then settles. */
	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		AppRunner.settle();
	}

	static void done() {
		AppRunner.clearData();
	}
}
