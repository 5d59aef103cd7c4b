/*
 * Runnable posted by ChapterPage.scheduleTitle. When run, it calls
 * Codex_changerTitrePublication('title') in the page through loadUrlOnUiThread.
 */
package fr.cynenex.codex.gadgets.webview;

class TitleUpdater implements Runnable 
{
    final ChapterPage page;
    private String title;
	
    public TitleUpdater(ChapterPage handler, String partie) 
    {
        this.page = handler;
        this.title = partie;
    }
    
	@Override
	public void run() 
    {
        page.getWebView().loadUrlOnUiThread("javascript:" + "Codex_changerTitrePublication('" + title +"')");                          
    } 
}
