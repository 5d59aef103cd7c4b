package fr.cynenex.codex.gadgets.sommaire;

import android.webkit.JavascriptInterface;

// Java classes are exposed as JS objects here
public class TocJsBridge {
	
	private TableOfContentsGadget owner;
	
	public TocJsBridge(TableOfContentsGadget holder){
		this.owner = holder;
	}
	
	@JavascriptInterface
	public void onReady(){
		owner.setReady(true);
	}
	
	
}
