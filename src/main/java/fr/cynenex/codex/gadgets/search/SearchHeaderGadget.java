package fr.cynenex.codex.gadgets.search;

import android.app.Activity;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.ui.ConceptWebView;

import java.util.Observable;
import java.util.Observer;

/**
 * The Class SearchHeaderGadget shows the text indicator on the search bar.
 */
public class SearchHeaderGadget extends WebViewGadget implements Observer{

	/**
	 * Instantiates a new search header gadget.
	 *
	 * @param activity
	 *            activity of the application.
	 * @param webView
	 *            webview of the application.
	 */
	public SearchHeaderGadget(Activity activity,ConceptWebView webView){
		super(activity,webView);
		setTouchListenerEnabled(true);

		String use_assets = activity.getString(StringRes.assets);
		String base_url = activity.getString(StringRes.base_url);
		String url_ressources = activity.getString(StringRes.url_ressources);

		// Uses the same literal "true" check as the results gadget; the header page has no indexed
		// variant.
		if (use_assets.compareTo("true") == 0){
			evaluateScript(base_url + url_ressources + "Gadgets/Recherche/recherche-gadget-entete.html");
		} else {
			evaluateScript("file:///data/data/" + SessionState.getInstance().getLabel() + "/Codex/Ressources/Gadgets/Recherche/recherche-gadget-entete.html");
		}

	}

	/**
	 * Notify search finished.
	 */
	private void notifySearchFinished() {
		// When recherche_article is "true", the status goes to the results gadget's web view
		// instead of this header.
		String is_article = SessionState.getInstance().hostActivity.getString(StringRes.recherche_article);
		if (is_article.compareTo("true") != 0 ){
		getWebView().loadUrlOnUiThread("javascript: Codex_rechercheFinie();");
		}else {
			SessionState.getInstance().streamTracker.getPanel().getSearchPanel().getWebView().loadUrlOnUiThread("javascript: Codex_rechercheFinie();");
		}
	}

	/**
	 * Notify search started.
	 */
	private void notifySearchStarted() {
		String is_article = SessionState.getInstance().hostActivity.getString(StringRes.recherche_article);
		if (is_article.compareTo("true") != 0 ){
		getWebView().loadUrlOnUiThread("javascript: Codex_rechercheDemarree();");
		} else {
			SessionState.getInstance().streamTracker.getPanel().getSearchPanel().getWebView().loadUrlOnUiThread("javascript: Codex_rechercheDemarree();");
		}
	}

	/**
	 * This method is not implemented.
	 */
	@Override
	public void load() { }

	/**
	 * This method is not implemented.
	 */
	public void reset()	{ }

    /**
     * Updates occurrence count on the header.
     *
     * @param count    occurrence count.
     */
	public void updateOccurrenceCount(int count) {
		// Negative counts are shown as 0.
		if (count < 0) count = 0;
		String is_article = SessionState.getInstance().hostActivity.getString(StringRes.recherche_article);
		if (is_article.compareTo("true") != 0 ){
		// The count is an int, so it can be quoted as a JS string without escaping.
		getWebView().loadUrlOnUiThread("javascript: Codex_majNbOccurrences(\'" + count + "\');");
		}else{
			SessionState.getInstance().streamTracker.getPanel().getSearchPanel().getWebView().loadUrlOnUiThread("javascript: Codex_majNbOccurrences('" + count + "');");
		}
	}

	/**
     * Navigate.
     *
     * @param cmd    the cmd
     */
	public void navigate(int cmd){
		if(cmd == TYPE_PRIMARY) {
			setMode(TYPE_PRIMARY);
			// Primary maps to the landscape page layout and secondary to portrait. It calls
			// loadUrl directly, so it must run on the UI thread.
			getWebView().loadUrl("javascript:Codex_landscape()");
		} else if(cmd == TYPE_SECONDARY) {
			setMode(TYPE_SECONDARY);
			getWebView().loadUrl("javascript:Codex_portrait()");
		}
	}

	/**
     * Update navigation state.
     *
     * @param prevState    the previous state decides the state of previous button.
     * @param nextState    the next state decides the state of next button.
     */
	public void updateNavState(String prevState, String nextState) {
		String is_article = SessionState.getInstance().hostActivity.getString(StringRes.recherche_article);
		if (is_article.compareTo("true") != 0 ){
		// The states are inserted as bare JS expressions, so callers pass "true" or "false".
		getWebView().loadUrlOnUiThread("javascript: Codex_EtatPrecedentSuivant("+prevState+","+nextState+");");
		}else{
			Activity activity = SessionState.getInstance().hostActivity;			
			activity.runOnUiThread(new UpdatePrevNextStateTask(this,prevState, nextState));
		}
	}

	/** 
     * Update.
     *
     * @param observable The observable object.
     * @param data The data passed to update()
     */
	@Override
	public void update(Observable observable, Object data) {
		SessionState session = SessionState.getInstance();
		if (session.hostActivity.ready){
			if (data instanceof Event<?>){
				Event<?> command = (Event<?>) data; 
				if ((command.getCode() == TYPE_PRIMARY) || (command.getCode() == TYPE_SECONDARY)) navigate(command.getCode());
				else if (command.getCode() == EventCodes.OCCURRENCE_COUNT) updateOccurrenceCount(Integer.parseInt((String) command.getValue()));
				else if (command.getCode() == EventCodes.SEARCH_STARTED) notifySearchStarted();
				else if (command.getCode() == EventCodes.SEARCH_FINISHED) {notifySearchFinished();
				// After the finished notice, the search controller's thread is interrupted.
				session.streamTracker.getPanel().getToolsController().getSearchThread().interrupt();
				}
			}
		}

	}
}
