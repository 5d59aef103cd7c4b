package fr.cynenex.codex;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.Config;

import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;
import fr.cynenex.codex.reader.CodexReaderMainActivity;

/**
 * The app's start (README): runs the launcher activity under Robolectric with the back office
 * and billing stand-ins, as a user starting it would, and prints what the screen shows. Not a
 * test (surefire leaves it out); run with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class Start {

	@Test
	public void start() {
		CodexReaderMainActivity activity = AppRunner.start();
		View content = activity.findViewById(android.R.id.content);
		System.out.println("Screen: " + activity.getResources().getResourceEntryName(
				((ViewGroup) content).getChildAt(0).getId()));
		print((ViewGroup) content, "  ");
		List<Publication> publications = DaoManager.getInstance().getPublicationDao().getAll();
		System.out.println("Publications stored by the catalogue sync: " + publications.size());
		for (Publication publication : publications) {
			System.out.println("  " + publication.getPublicationId() + " - " + publication.getTitle());
		}
		AppRunner.clearData();
	}

	private static void print(ViewGroup group, String indent) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			String id = child.getId() > 0 ? child.getResources().getResourceEntryName(child.getId()) : "";
			String line = indent + child.getClass().getSimpleName() + " " + id
					+ (child.getVisibility() == View.VISIBLE ? "" : " (hidden)");
			if (child instanceof WebView) {
				line += " -> " + ((HostWebView) Shadow.extract(child)).page;
			}
			System.out.println(line);
			if (child instanceof ViewGroup && !(child instanceof WebView)) {
				print((ViewGroup) child, indent + "  ");
			}
		}
	}
}
