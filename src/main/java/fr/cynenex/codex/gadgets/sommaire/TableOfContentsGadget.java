/*
 * Shows the book's table of contents as nested HTML lists built from its NavPoint tree, then
 * drives the page's scripts to highlight, search and change layout. The constructor starts a
 * TocLoader thread that calls buildToc and then loadToc. loadToc fills the template and posts a
 * TocPageLoader to the UI thread, which loads pageHtml and sets tocHtml and htmlBuffer to null. A
 * TocJsBridge is exposed to the page as JSInterfaceSommaire and sets ready through setReady.
 * Events reaching update are ignored until the host activity is ready.
 */
package fr.cynenex.codex.gadgets.sommaire;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.epub.NavPoint;
import fr.cynenex.codex.events.Event;
import fr.cynenex.codex.events.EventCodes;
import fr.cynenex.codex.gadgets.WebViewGadget;
import fr.cynenex.ui.ConceptWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class TableOfContentsGadget extends WebViewGadget implements Observer {
	
	/**
	 * Appended to by buildToc on the loader thread, read by loadToc, and set to null by
	 * TocPageLoader.
	 */
	String tocHtml = "";
	String htmlBuffer;
	// Final HTML sequence that will be set and loaded into the webview
	String pageHtml = "";
	
	// Sets to true when the javascript is done with its initialization
	private boolean ready = false;
	
	private TocLoader loader;
	private Thread loaderThread;
	
	@SuppressLint({ "AddJavascriptInterface", "setJavaScriptEnabled" })
	public TableOfContentsGadget(Activity activity, ConceptWebView view) {
		super(activity, view);
		
		loader = new TocLoader(this);
		loaderThread = new Thread(loader);
		// The thread starts before the JavaScript interface is added, so buildToc can run while
		// the constructor is still finishing.
		loaderThread.start();
		
		TocJsBridge j = new TocJsBridge(this);
		view.addJavascriptInterface(j,"JSInterfaceSommaire");
		view.setBackgroundColor(0x00000000); // Transparent

	}

	/**
	 * Backslashes are doubled first so that the backslashes added for quotes and line breaks are
	 * not doubled again. For example, it's becomes it\'s.
	 */
	private static String escapeJsString(String value){
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Works recursively. An entry with children becomes a folder item wrapping a nested list of
	 * those children, and a childless entry becomes a plain item. The src is JavaScript-escaped
	 * and then HTML-encoded because it sits in a single-quoted value inside a double-quoted
	 * attribute. Without a src, a folder gets an empty key and a leaf is marked noLink. For
	 * example, id Chapitre 1 with src ch1.xhtml and no children gives a plain item whose href and
	 * key are both ch1.xhtml and whose text is Chapitre 1.
	 */
	private String buildEntryHtml(NavPoint entry, String html){
		String src = entry.getSrc();
		if (src != null)
			src = TextUtils.htmlEncode(escapeJsString(src));
		String label = TextUtils.htmlEncode(String.valueOf(entry.getId()));
		ArrayList<NavPoint> children = entry.getChildren();
		if(children.size() != 0){
			// We add a folder html structure
			if (src==null)
			{
				html += "<li class=\"folder\" data=\"key : '' \">" + label + "<ul>";
			}
			else 
			{
				html += "<li class=\"folder\" data=\"href : '" + src + "', key : '"+ src + "'\">" + label + "<ul>";
			}
			for(NavPoint child : children){
				html += buildEntryHtml(child, "");
			}
			html += "</ul></li>";
		}else{
			// We add a leaf navpoint entry
			if (src==null)
			{
				html += "<li data=\"noLink: true, addClass:'codex_nolink'\">" + label + "</li>";				
			}
			else
			{
				html += "<li class=\"\" data=\"href : '" + src + "', key : '" + src + "'\">" + label + "</li>";
			}
		}
		return html;
	}
		
	
	/**
	 * The template needs one %s where the content goes, and any other % must be written %%, or
	 * String.format throws.
	 */
	private String formatPage(String template, String content){
		htmlBuffer = "";
		htmlBuffer = String.format(template, content);
		return htmlBuffer;
	}
	/**Calls the javascript function Codex_activerNoeud or Codex_activerNoeudEtOuvrir to activate a node in the TOC
	 * @param src_noeud source of the node to activate */
	public void activateNode(String src_noeud)
	{
		// A tabledesmatieres_activerouvrir string of "true" selects the variant that also opens
		// the node.
		String active_ouvrir = this.getActivity().getString( StringRes.tabledesmatieres_activerouvrir);
		if (src_noeud != null)
			src_noeud = escapeJsString(src_noeud);
		if (active_ouvrir.compareTo("true")!=0)
		{
			this.getWebView().loadUrlOnUiThread("javascript: Codex_activerNoeud('" + src_noeud + "');");
		}
		else 
		{
			this.getWebView().loadUrlOnUiThread("javascript: Codex_activerNoeudEtOuvrir('" + src_noeud + "');");
		}
	}
	
	public void clearToc(){
		this.getWebView().loadUrlOnUiThread("javascript: Codex_effacerTableDesMatieres();");
	}
	
	public void onStateChanged(int newState) {
		if (newState == TYPE_PRIMARY) {
			setMode(TYPE_PRIMARY);
			this.getWebView().loadUrlOnUiThread("javascript: Codex_landscape();");
		} else if (newState == TYPE_SECONDARY) {
			setMode(TYPE_SECONDARY);
			this.getWebView().loadUrlOnUiThread("javascript: Codex_portrait();");
		}
	};
	
	public void setReady(boolean state){
		this.ready = state;
	}
	public void buildToc()
	{	
		SessionState session = SessionState.getInstance();
		// Without a listener nothing is appended, so the template is later filled with whatever
		// tocHtml already holds.
		if (session.getListener()!=null)
		{
			ArrayList<NavPoint> nav = session.getListener().getBookData().getTableOfContents().getNavPoints();
			this.tocHtml += "<div id=\"sommaire\">" + "<ul>";
			for(int i = 0; i < nav.size(); i++){
				NavPoint entry = nav.get(i);
				this.tocHtml += buildEntryHtml(entry, "");
			}
			this.tocHtml += "</ul></div>";
		}
	}
	
	@Override
	public void load(){};
	/**
	 * Runs on the loader thread, and the webview is touched only through runOnUiThread. If the
	 * template cannot be read, the error is logged and no page is loaded.
	 */
	public void loadToc(String baseURl, String fileName){
		// Add headers for the static table of contents
		// javascript code, see tableDesMatieresGabarit.xml
		try {
			// Load the file containing the surrounding static javascript code
			String html = CodexUtils.readContent(getActivity(), baseURl + fileName);
			// Insert the TOC side
			pageHtml = formatPage(html, this.tocHtml);
			getActivity().runOnUiThread(new TocPageLoader(this, baseURl));
			
		    } 
		    catch(IOException e){
		    	Log.d("error", "loading file");
		    	e.printStackTrace();
		    }

	}
	@Override
	public void update(Observable observable, Object data) {
			if(!SessionState.getInstance().hostActivity.ready)
			{			
				return;
			}
			else 
			{
				if (data instanceof Event<?>)
				{
					// Event between primary / secondary screen
					Event<Object> event =(Event<Object>)data;
					if (event.getCode().intValue() == TYPE_PRIMARY || event.getCode().intValue() == TYPE_SECONDARY)
					{
						this.onStateChanged(event.getCode().intValue());
					}
					else if (event.getCode().intValue() == EventCodes.SEARCH_TOC.intValue())
					{
						String term = (String)event.getValue();
						// Escape the search term for the javascript string literal
						if (term != null)
							term = term.replace("\\", "\\\\").replace("'", "\\'");
						this.getWebView().loadUrlOnUiThread("javascript:Codex_rechercherSommaire('" + term + "');");
					}
					else if (event.getCode().intValue() == EventCodes.EVENT_CODE_30.intValue())
					{
						// Current chapter: the value is the src of its navpoint
						this.activateNode((String)event.getValue());
					}
					
				}
			}
	}
}
