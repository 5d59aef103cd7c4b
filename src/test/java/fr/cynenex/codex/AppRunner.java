package fr.cynenex.codex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.codex.reader.CodexReaderMainActivity;
import fr.cynenex.stubs.backoffice.BackOffice;
import fr.cynenex.stubs.billing.StoreBillingService;

/**
 * Test helper: starts the app as Android would, with the back office stand-in running and the
 * billing stand-in bound where Android binds the store's service, then lets the main looper and
 * the app's worker threads run until they are done.
 */
public final class AppRunner {

	private static final Set<Thread> baseline = new HashSet<>();

	private AppRunner() {
	}

	/** The back office stand-in, started once for the whole run. */
	public static BackOffice backOffice() {
		try {
			return BackOffice.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the launcher activity on a clean data folder and lets the start-up run. */
	public static CodexReaderMainActivity start() {
		backOffice();
		newProcess();
		clearData();
		// Android makes the app's data folder at install; the app makes only its subfolders.
		new File(CodexUtils.getDataDirectory() + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
		StoreBillingService.reset();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", StoreBillingService.class.getName()),
				new StoreBillingService().onBind(null));
		baseline.clear();
		baseline.addAll(Thread.getAllStackTraces().keySet());
		CodexReaderMainActivity activity = Robolectric.buildActivity(CodexReaderMainActivity.class).setup().get();
		settle();
		return activity;
	}

	/** The app's singletons: classes holding their one object in a static field "instance". */
	private static final String[] SINGLETONS = {"SessionState", "events.EventHub", "model.DaoManager",
			"catalog.KioskScreen", "catalog.LibraryScreen", "billing.InAppBillingHelper",
			"gadgets.lecture.loading.Waitscreen", "gadgets.lecture.display.DisplayManager",
			"gadgets.lecture.c.PageCache"};

	/**
	 * A start in a new process, as Android gives each start after the last one ended: the app's
	 * singletons and ORMLite's shared database helper are made anew, and the screen's bar height is
	 * not yet measured (Robolectric keeps the classes, and so their statics, from one test to the
	 * next).
	 */
	private static void newProcess() {
		OpenHelperManager.releaseHelper();
		PageState.barHeight = 0;
		try {
			for (String singleton : SINGLETONS) {
				Field instance = Class.forName("fr.cynenex.codex." + singleton).getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper and waits for the app's own worker threads (those running its code),
	 * over and over, until nothing is left to run.
	 */
	public static void settle() {
		int quiet = 0;
		for (int round = 0; round < 200; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread == Thread.currentThread() || baseline.contains(thread) || !thread.isAlive()) {
					continue;
				}
				// A worker parked in Object.wait() without a time-out (the search threads between two
				// searches) waits for the next request: it is idle.
				StackTraceElement[] stack = thread.getStackTrace();
				if (thread.getState() == Thread.State.WAITING && stack.length > 0
						&& stack[0].getClassName().equals("java.lang.Object") && stack[0].getMethodName().startsWith("wait")) {
					continue;
				}
				// A thread just started has no frame yet: it is about to run.
				boolean starting = stack.length == 0 && !thread.isDaemon();
				for (StackTraceElement frame : starting ? new StackTraceElement[] { null } : stack) {
					if (starting || frame.getClassName().startsWith("fr.cynenex.codex")) {
						busy = true;
						try {
							thread.join(100);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						break;
					}
				}
			}
			// Done when two rounds in a row find nothing running: the looper's last round may
			// start a thread.
			quiet = busy ? 0 : quiet + 1;
			if (quiet == 2) {
				return;
			}
		}
	}

	/** The web view a gadget frame holds (its last child). */
	public static WebView webView(Activity activity, int frame) {
		ViewGroup group = (ViewGroup) activity.findViewById(frame);
		return (WebView) group.getChildAt(group.getChildCount() - 1);
	}

	/** Does a page's part: the page follows the link, which its web client hears. */
	public static void click(WebView view, String url) {
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		settle();
	}

	/** Lets a screen fade run out, then what it starts. */
	public static void fade() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		settle();
	}

	public static String last(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	/** The texts of the dialog shown last, then its button clicked (0 for none). */
	public static String dialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		StringBuilder text = new StringBuilder();
		texts(shadowOf(dialog).getView(), text);
		if (button != 0) {
			dialog.getButton(button).performClick();
			settle();
		}
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** The stored row of a publication. */
	public static Publication row(String id) {
		return DaoManager.getInstance().getPublicationDao().getByPublicationId(id);
	}

	/** Deletes what the app wrote under its data folder (/data/data/<package>/). */
	public static void clearData() {
		delete(new File(CodexUtils.getDataDirectory() + RuntimeEnvironment.getApplication().getPackageName()));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
