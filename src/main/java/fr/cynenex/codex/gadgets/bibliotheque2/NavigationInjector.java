package fr.cynenex.codex.gadgets.bibliotheque2;

/**
 * Sends the recent publications to the library gadget page. The script declares listNavigation,
 * then hands it to the page's Codex_ajoutListNavigation.
 */
class NavigationInjector extends Thread
{
	final BibliothequeGadget gadget;
	final String script;

	NavigationInjector(BibliothequeGadget gadget, String script)
	{
		this.gadget = gadget;
		this.script = script;
	}

	@Override
	public void run()
	{
		// evaluateScript posts the load to the UI thread.
		gadget.evaluateScript("javascript:(function(){ " + script + "Codex_ajoutListNavigation(listNavigation); })();");
	}
}
