/*
 * Drives a web view note editor for annotations, shown over the reader in a FrameLayout container.
 * The constructor makes the web view focusable and transparent, installs a web view client and a
 * JavaScript bridge, then queues the editor page load on the UI thread. As an Observer, update
 * reacts to events: orientation codes switch the mode, EVENT_CODE_74 opens an empty editor,
 * EVENT_CODE_75 closes it, and EVENT_CODE_80 and EVENT_CODE_83 load a stored note by title or by
 * numeric id. Showing a note pushes its URL-encoded text into the page's Codex_affecterNote
 * script, brings the container to the front, focuses the web view and asks for the soft keyboard.
 */
package fr.cynenex.codex.gadgets.listAnnotations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.codex.model.Annotation;
import fr.cynenex.ui.ConceptWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

public class AnnotationEditorGadget extends WebViewGadget implements Observer {

	private FrameLayout noteContainer;
	/**
	 * Holds the last key passed to showAnnotationByKey, stored even when no annotation matches it.
	 */
	private String noteKey = "";
	private String annotationId;
	private NotesJsInterface jsBridge;
	private boolean modified = false;
	private int noteIndex;
	/**
	 * Set to true whenever a note is shown, including when the lookup finds nothing; it is cleared
	 * only through setBusy.
	 */
	private boolean busy = false;
	/**
	 * True between EVENT_CODE_74, which opens the editor, and EVENT_CODE_75, which closes it.
	 */
	private boolean editing = false;

	@SuppressLint("AddJavascriptInterface")
	public AnnotationEditorGadget(Activity hostActivity, ConceptWebView webview) {
		super(hostActivity, webview);

		getWebView().setFocusable(true);
		// A fully transparent background lets the reader show through the editor.
		getWebView().setBackgroundColor(0x00000000);

		getWebView().setWebViewClient(new NotesWebViewClient(hostActivity, this));
		jsBridge = new NotesJsInterface();
		// Page scripts reach the Java side through this object under the name
		// JSInterfaceAnnotation.
		getWebView().addJavascriptInterface(jsBridge, "JSInterfaceAnnotation");

		loadEditorPage();
	}

	private void loadEditorPage() {
		CodexActivity ca = SessionState.getInstance().hostActivity;
		String assets = ca.getString(StringRes.assets);
		String base_url = ca.getString(StringRes.base_url);
		String url_ressources = ca.getString(StringRes.url_ressources);
		BlocnotesLoadTask loadTask = new BlocnotesLoadTask(this, assets, base_url, url_ressources);
		// The page load is queued on the UI thread, because web view calls must run there.
		ca.runOnUiThread(loadTask);
	}

	@Override
	public void load() {

	}

	private void hideKeyboard() {
		CodexActivity app = SessionState.getInstance().hostActivity;
		InputMethodManager imm = (InputMethodManager) app
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWebView().getWindowToken(), 0);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) SessionState.getInstance().hostActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is requested twice, first with SHOW_IMPLICIT and then with no flags.
		imm.showSoftInput(getWebView(), InputMethodManager.SHOW_IMPLICIT);
		imm.showSoftInput(getWebView(), 0);
	}

	public String getAnnotationId() {
		return annotationId;
	}

	public void onOrientationChanged(int orientation) {
		if (orientation == TYPE_PRIMARY) {
			setMode(TYPE_PRIMARY);
		} else if (orientation == TYPE_SECONDARY) {
			setMode(TYPE_SECONDARY);
		}
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void clearNoteText() {
		// The editor is cleared by passing an empty string to the same script function that loads
		// a note.
		getWebView().loadUrlOnUiThread(
				"javascript:(function (){ " + "var note = ''; " + "Codex_affecterNote(note); })(); ");
	}

	public String getNoteKey() {
		return noteKey;
	}

	public boolean isModified() {
		return modified;
	}

	public void setAnnotationId(String id) {
		annotationId = id;
	}

	public void setNoteContainer(FrameLayout nc) {
		noteContainer = nc;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void showAnnotation(int noteIndex1) {
		// Looks up the note by numeric id; if there is none, nothing is shown.
		Annotation note = SessionState.getInstance().findEntryById(noteIndex1);
		busy = true;
		if (note != null) {
			try {
				// URL-encoding turns quotes into %27 and spaces into +, so the text cannot end the
				// single-quoted script literal it is placed in.
				String content = URLEncoder.encode(note.getNote(), "UTF-8");
				// evaluateJavascript exists only from API 19, so older devices run the same call
				// as a javascript: URL.
				if (Build.VERSION.SDK_INT < 19)
					getWebView().loadUrlOnUiThread("javascript:Codex_affecterNote('" + content + "')");
				else
					getWebView().evaluateJavascript("Codex_affecterNote('" + content + "')", null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			noteContainer.bringToFront();
			noteContainer.setVisibility(FrameLayout.VISIBLE);
			getWebView().requestFocus(View.FOCUS_DOWN);
			showKeyboard();
		}
	}

	public boolean isEditing() {
		return editing;
	}

	public void showAnnotationByKey(String key) {
		// Same steps as showAnnotation, but the lookup is by title and the key is kept in noteKey.
		Annotation note = SessionState.getInstance().findEntryByTitle(key);
		noteKey = key;
		busy = true;
		if (note != null) {
			try {
				String content = URLEncoder.encode(note.getNote(), "UTF-8");
				if (Build.VERSION.SDK_INT < 19)
					getWebView().loadUrlOnUiThread("javascript:Codex_affecterNote('" + content + "')");
				else
					getWebView().evaluateJavascript("Codex_affecterNote('" + content + "')", null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			noteContainer.bringToFront();
			noteContainer.setVisibility(FrameLayout.VISIBLE);
			getWebView().requestFocus(View.FOCUS_DOWN);
			showKeyboard();
		}
	}

	public int getNoteIndex() {
		return noteIndex;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Events are ignored until the host activity reports it is ready.
		if (!SessionState.getInstance().hostActivity.ready)
			return;

		if (data instanceof Event<?>) {
			Event e = (Event) data;
			if (e.getCode() == TYPE_PRIMARY)
				onOrientationChanged(TYPE_PRIMARY);
			else if (e.getCode() == TYPE_SECONDARY)
				onOrientationChanged(TYPE_SECONDARY);
			else if (e.getCode() == EventCodes.EVENT_CODE_74) {

				getWebView().loadUrlOnUiThread(
						"javascript: Codex_affecterNote('');");
				noteContainer.bringToFront();
				noteContainer.setVisibility(FrameLayout.VISIBLE);
				getWebView().requestFocus(View.FOCUS_DOWN);
				showKeyboard();
				// The annotation button is hidden while the editor is open.
				SessionState.getInstance().streamTracker.getPanel().getAnnotationButton()
						.setVisibility(View.INVISIBLE);
				editing = true;
			} else if (e.getCode() == EventCodes.EVENT_CODE_75) {
				hideKeyboard();
				noteContainer.setVisibility(FrameLayout.INVISIBLE);
				editing = false;
			} else if (e.getCode() == EventCodes.EVENT_CODE_80) {
				showAnnotationByKey((String) e.getValue());
			} else if (e.getCode() == EventCodes.EVENT_CODE_83) {
				// The event value must be a string holding an integer; any other text makes
				// Integer.valueOf throw NumberFormatException.
				noteIndex = Integer.valueOf((String) e.getValue());
				showAnnotation(noteIndex);
			}
		}
	}
}
