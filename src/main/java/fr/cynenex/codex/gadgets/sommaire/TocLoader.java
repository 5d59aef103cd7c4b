/*
 * Runs on the thread started by TableOfContentsGadget. It builds the TOC markup, then picks the
 * template folder and calls loadToc, which hands the finished page to the UI thread.
 */
package fr.cynenex.codex.gadgets.sommaire;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;

public class TocLoader implements Runnable {

	private TableOfContentsGadget owner;
	
	public TocLoader(TableOfContentsGadget owner){
		this.owner = owner;
	}
	
	@Override
	public void run(){
		// Build the TOC html from the navigation points
		this.owner.buildToc();
		// Query the activity for base_url and base assets folder
		String assets =this.owner.getActivity().getString(StringRes.assets);
		String base_url = this.owner.getActivity().getString(StringRes.base_url);
		String url_res = this.owner.getActivity().getString(StringRes.url_ressources) ;
		// Uses the same folder rule as the header gadget: the app data directory, unless the
		// assets string is "true".
		if (!assets.equals("true"))
			this.owner.loadToc("file:///data/data/" + SessionState.getInstance().getLabel()+"/Codex/Ressources/Gadgets/Sommaire/","tableDesMatieresGabarit.xml");
		else
			this.owner.loadToc(base_url + url_res+"Gadgets/Sommaire/","tableDesMatieresGabarit.xml");
	}
	
}
