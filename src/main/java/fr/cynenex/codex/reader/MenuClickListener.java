package fr.cynenex.codex.reader;

import android.view.MenuItem;

import fr.cynenex.codex.SessionState;

/**
 * Opens the note editor only once the host activity is ready. Returns true either way, so the click
 * counts as handled.
 */
final class MenuClickListener implements MenuItem.OnMenuItemClickListener {
	final CodexReaderMainActivity activity;

	MenuClickListener(CodexReaderMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if(SessionState.getInstance().hostActivity.ready){
			SessionState.getInstance().streamTracker.getPanel().getAnnotationButton().submitAnnotation();
		}
		return true;
	}
}
